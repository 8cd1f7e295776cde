/*
 * Pauses and resumes through two buttons fetched from but and but2 in start. Pressing b sets time
 * speed to 0 and shows Continue and Black, while pressing c restores speed 1 and hides them.
 * Because c is checked last, pressing both in one frame leaves the game running.
 */
package JAVARuntime;

public class Pausa extends Component {
	 
		
		public SpatialObject Black, Pause, Continue;

		public SpatialObject but;
		public SUIButton b;
		public SpatialObject but2;
		public SUIButton c;

		@Override
		public void start() {
				b = (SUIButton) but.findComponent("SUIButton");
				c = (SUIButton) but2.findComponent("SUIButton");
		}

		@Override
		public void repeat() {
				
				if (b.isPressed()) {
						Continue.setEnabled(true);
						Time.setTimeSpeed(0f);
						Black.setEnabled(true);
						
				}
				
				if(c.isPressed()) {
						Continue.setEnabled(false);
						Time.setTimeSpeed(1f);
						Black.setEnabled(false);
				}
				
		}
}
