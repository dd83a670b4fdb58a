package game;

/**
 * What ActivationClient calls back when the activation reply has arrived.
 */
public interface GameHost {
	void startPayment();
}
