/*
 * Plain data for one gear: a speed window, a torque limit, a reverse flag, a name and two sound
 * factors; nothing here checks that minSpeed is below maxSpeed.
 */
package JAVARuntime;

public class CarGear {
		@Order(idx = 0) public float minSpeed = 0;
		@Order(idx = 1) public float maxSpeed = 50;
		@Order(idx = 2) public float maxTorque = 100;
		@Order(idx = 3) public boolean isReverse = false;
		@Order(idx = 4) public String name = "";
		@Order(idx = 5) public float soundSpeedReducer = 0.05f;
		@Order(idx = 6) public float soundPitchReducer = 0.05f;

		/**
		 * Keeps the field defaults: speeds 0 to 50, torque 100, not reverse, empty name.
		 */
		public CarGear(){}

		public CarGear(float minSpeed, float maxSpeed, float maxTorque, boolean isReverse, String name) {
				this.minSpeed = minSpeed;
				this.maxSpeed = maxSpeed;
				this.maxTorque = maxTorque;
				this.isReverse = isReverse;
				this.name = name;
		}
}
