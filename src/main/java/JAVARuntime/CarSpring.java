/*
 * Component whose start, preRepeat, stoppedRepeat and execute methods all have empty bodies,
 * alongside a public wheel reference.
 */
package JAVARuntime;

public class CarSpring extends Component {
		private SpatialObject child0;

		@Override
		public void start() {
				
		}

		@Override
		public void preRepeat() {
				
		}

		@Override
		public void stoppedRepeat() {

		}

		public SpatialObject wheel;
		private VehicleWheel vh;
		public void execute() {
				
		}
}
