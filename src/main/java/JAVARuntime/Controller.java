/*
 * Each frame, maps four buttons to four wheels: accelerate puts torque 500 on all wheels and
 * reverse puts -200. With neither pressed torque is 0, and accelerate wins if both are held. Left
 * and right steer only the front pair to +30 or -30; otherwise steering returns to 0. Every
 * reference must be assigned before repeat runs.
 */
package JAVARuntime;

public class Controller extends Component {
		public SpatialObject car;
		public VehicleWheel fl,fr, bl, br;
		public SUIButton acc, rev;
		public SUIButton left, right;
		
		@Override
		public void start() {

		}

		@Override
		public void repeat() {
				if(acc.isPressed()) {
						fr.setTorque(500);
						fl.setTorque(500);
						bl.setTorque(500);
						br.setTorque(500);
				} else if(rev.isPressed()) {
						fr.setTorque(-200);
						fl.setTorque(-200);
						bl.setTorque(-200);
						br.setTorque(-200);
				} else {
						fr.setTorque(0);
						fl.setTorque(0);
						bl.setTorque(0);
						br.setTorque(0);
				}

				if(left.isPressed()){
						fl.setSteer(30f);
						fr.setSteer(30f);
				} else if(right.isPressed()) {
						fl.setSteer(-30f);
						fr.setSteer(-30f);
				} else {
						fl.setSteer(0f);
						fr.setSteer(0f);
				}


		}
}
