// Stand-in for the host game's play-state packet handler interface. Each packet hands itself to the handler; the stand-in takes every packet through one callback, under each name the packets call it by.
package flashy;

public interface PlayPacketHandler extends Visitable {

	void visit(Message packet);

	default void handle(Message packet) {
		visit(packet);
	}

	default void handlePlayerInfo(Message packet) {
		visit(packet);
	}

	default void accept(Message packet) {
		visit(packet);
	}
}
