package flashy;

public
interface Check
{
	boolean check();
}
