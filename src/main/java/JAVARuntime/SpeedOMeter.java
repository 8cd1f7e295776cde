/*
 * Drives a dial: each frame the speed can be read from an input axis's X value, smoothed, scaled
 * to an angle and written as a Z rotation on a rect. That rect sits on the first child's first
 * child. execute runs from both repeat and stoppedRepeat, so the dial updates in either state, but
 * the axis is only read in repeat.
 */
package JAVARuntime;

public class SpeedOMeter extends Component {
		@Order(idx = 0) public float currentSpeed = 0f;
		@Order(idx = 1) public float minAngle = 0f;
		@Order(idx = 2) public float maxAngle = 180f;
		@Order(idx = 3) public float carMaxSpeed = 100;
		@Order(idx = 4) public float angleWhenMaxSpeed = 90f;
		@Order(idx = 5) public boolean listenSpeedFromAxis = true;
		@Order(idx = 6) public String axisName = "speedometer";
		@Order(idx = 7) public boolean lerp = true;
		@Order(idx = 8) public float lerpSpeed = 90f;
		
		private SpatialObject pivot;
		private SUIRect pivotRect;
		private Axis axis;

		private float activeSpeed;

		@Override
		public void start() {
				
		}

		@Override
		public void repeat() {
				if(listenSpeedFromAxis) {
						axis = compareAxis(axis, axisName);
						if(axis != null) {
								currentSpeed = axis.getValue().getX();
						}
				}
				execute();
		}

		@Override
		public void stoppedRepeat() {
				execute();
		}

		private void execute() {
				if(pivot == null) {
					// Once found, pivot is cached; the child lookup runs again only while it is
					// null.
					pivot = myObject.getChildAt(0).getChildAt(0);
				}
				if(pivot != null) {
						if(pivotRect == null || pivotRect.getObject() == null || !pivotRect.getObject().exists()) {
								pivotRect = (SUIRect) pivot.findComponent("suirect");
						}
				} 	else {
						pivotRect = null;
				}
				if(pivotRect != null) {
						if(!lerp) {
								activeSpeed = currentSpeed;
						} else{
								// activeSpeed persists between frames, so the needle trails
								// currentSpeed at a rate set by lerpSpeed and frame time.
								activeSpeed = Math.lerp(activeSpeed, currentSpeed, lerpSpeed * Math.bySecond());
						}

						// Example: speed 50 with carMaxSpeed 100 and angleWhenMaxSpeed 90 gives
						// 45; the clamp runs before minAngle is added, so a nonzero minAngle
						// shifts the result past the clamped range.
						float percent = activeSpeed / carMaxSpeed;
						float angle = percent * angleWhenMaxSpeed;
						angle = Math.clamp(minAngle, angle, maxAngle);
						angle += minAngle;
						pivotRect.getRotation().setFromEuler(0,0, -angle);
				}

		}

		// Keeps the cached axis while its name still matches, otherwise looks it up again
		private Axis compareAxis(Axis myAxis, String axisName) {
				Axis tmp = myAxis;
				if(tmp == null || tmp.getName().equalsIgnoreCase(axisName)) {
						tmp = myAxis;
				} else {
						tmp = null;
				}
				// A null cache and a name mismatch both lead to a fresh Input.getAxis lookup; if
				// that also yields null, repeat keeps the previous currentSpeed.
				if(tmp == null) {
						tmp = Input.getAxis(axisName);
				}
				return tmp;
		}
}
