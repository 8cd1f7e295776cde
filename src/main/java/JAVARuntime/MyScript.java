/*
 * Rotates its object each frame by 45 about X and Y, scaled to seconds by rotateInSeconds.
 */
package JAVARuntime;

public class MyScript extends Component {
	@Override
	public void start() {

	}

	@Override
	public void repeat() {
		myObject.rotateInSeconds(45, 45, 0);
	}
}
