/*
 * Fills the progress bar on the object named Loading_bar and loads the game world once the bar's
 * value reaches its maximum.
 */
package JAVARuntime;

public class carrregamento extends Component {

		public SpatialObject Loading_bar; 
		public SUIProgressBar sui;
		public float speed = 0f; 
		public float value = 0f;
		public WorldFile game;

		@Override
		public void start() {
				Loading_bar = WorldController.findObject("Loading_bar");
				sui = (SUIProgressBar) Loading_bar.findComponent("suiprogressbar");
		}

		@Override
		public void repeat() {
				// speed is added once per frame, not per second, so the fill time depends on frame
				// rate, and a speed of 0 never triggers the load.
				value = value + speed;
				sui.setValue(value);
				if(value >= sui.getMaxValue()) {
						WorldController.loadWorld(game);
				}
		}
}
