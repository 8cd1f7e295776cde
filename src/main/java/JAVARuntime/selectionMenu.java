/*
 * Shows one entry of obj at a time: start hides every entry except the first. The left and right
 * keys disable the current entry and enable its neighbour, wrapping at both ends.
 */
package JAVARuntime;

public class selectionMenu extends Component {
		public SpatialObject obj[] = new SpatialObject[3];

		public int currentIndex = 0;

		@Override
		public void start() {
				for(int i =0; i + 1 < obj.length; i++) {
						obj[i+1].setEnabled(false);
				}
		}
		
		@Override
		public void repeat() {
				Selection();
		}

		public void Selection() {
				if(Input.getKey("left").isDown()) {
						obj[currentIndex].setEnabled(false);
						// Adding obj.length before the modulo keeps the index non-negative: with
						// three entries, 0 - 1 + 3 = 2.
						currentIndex = (currentIndex - 1 + obj.length) % obj.length;
						obj[currentIndex].setEnabled(true);
				}
				if(Input.getKey("right").isDown()) {
						obj[currentIndex].setEnabled(false);
						currentIndex = (currentIndex + 1 + obj.length) % obj.length;
						obj[currentIndex].setEnabled(true);
				}
		}
}
