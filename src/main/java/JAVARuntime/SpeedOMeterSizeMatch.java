/*
 * Sizes the dial's parts from this object's own rect on each frame, both running and stopped. The
 * first child (pivot) becomes a half-size rect whose left and bottom margins are also half,
 * placing its corner at the centre. The pivot's first child (needle) takes the full size, all in
 * pixels. getInstances finds an object or rect again only when its cached value is null or no
 * longer exists.
 */
package JAVARuntime;

public class SpeedOMeterSizeMatch extends Component {
	  private SpatialObject pivot, needle;
		private SUIRect pivotRect, myRect, needleRect;

		@Override
		public void repeat() {
				match();
		}

		@Override
		public void stoppedRepeat() {
				match();
		}

		private void match() {
				getInstances();
				int w = myRect.getScreenW();
				int h = myRect.getScreenH();

				// Integer halves: a 200x100 rect gives a 100x50 pivot with margins of 100 and 50,
				// and a width of 201 still gives 100.
				pivotRect.setInt("width", w/2);
				pivotRect.setInt("height", h/2);
				pivotRect.setUnit("width", SUnitType.Pixel);
				pivotRect.setUnit("height", SUnitType.Pixel);
				pivotRect.setInt("leftMargin", w/2);
				pivotRect.setInt("bottomMargin", h/2);
				pivotRect.setUnit("leftMargin", SUnitType.Pixel);
				pivotRect.setUnit("bottomMargin", SUnitType.Pixel);
				
				needleRect.setInt("width", w);
				needleRect.setInt("height", h);
				needleRect.setUnit("width", SUnitType.Pixel);
				needleRect.setUnit("height", SUnitType.Pixel);
		}

		private void getInstances() {
				if(myRect == null || myRect.getObject() == null || !myRect.getObject().exists()) {
						myRect = (SUIRect) myObject.findComponent("suirect");
				}
				
				if(pivot == null || !pivot.exists()) {
						pivot = myObject.getChildAt(0);
				}
				if(pivot != null) {
						if(pivotRect == null || pivotRect.getObject() == null || !pivotRect.getObject().exists()) {
								pivotRect = (SUIRect) pivot.findComponent("suirect");
						}
				} 	else {
						pivotRect = null;
				}

				if(needle == null || !needle.exists()) {
						// The needle is taken from the pivot, so the pivot lookup above must
						// succeed first.
						needle = pivot.getChildAt(0);
				}

				if(needle != null) {
						if(needleRect == null || needleRect.getObject() == null || !needleRect.getObject().exists()) {
								needleRect = (SUIRect) needle.findComponent("suirect");
						}
				} 	else {
						needleRect = null;
				}
		}
}
