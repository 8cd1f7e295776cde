/*
 * Shows the npc's life and maxLife on a progress bar each frame and takes 4 life from the npc
 * whenever the button goes down.
 */
package JAVARuntime;

public class exemplo extends Component {
	 public Npc npc;
	 public SUIButton button;
	 public SUIProgressBar lifeview;
		

		@Override
		public void start() {
				
		}

		@Override
		public void repeat() {
				lifeview.setValue(npc.life);
				lifeview.setMaxValue(npc.maxLife);
				if(button.isDown()) {
						npc.damage(4f);
				}
				
		}
}
