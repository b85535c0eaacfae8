package rennovio.we.pay;

public class Constants {
	// The order being paid, kept for the error reports to the game.
	public static String gStrOrderId;
}
