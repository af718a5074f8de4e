/*
 * Stand-in for the AppBrain SDK's image loader callback (cmn.p): receives the loaded bitmap.
 */
package cmn;

public interface p {

	void a(Object object);
}
