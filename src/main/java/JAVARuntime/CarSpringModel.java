/*
 * Recomputes the owning transform's matrices in the preRepeat hook on each frame.
 */
package JAVARuntime;

public class CarSpringModel extends Component {
		@Override
		public void preRepeat() {
				myTransform.recalculateMatrices();
		}
}
