// Stand-in for the host game's tall-grass type (the kind a tall-grass feature places).
package flashy;

public enum BandTitles {
	DEFAULT
}
