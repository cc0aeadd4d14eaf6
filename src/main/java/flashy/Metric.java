/*
 * Maps a biome and a position to an int that BlockTally unpacks as three 8-bit channels.
 */
package flashy;

interface Metric
{
   int measure(Biome biome, Vector32 pos);
}
