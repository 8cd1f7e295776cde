/*
 * Each press of the key named by nomeButton flips pausar; every frame the time scale is then set
 * to 0 while paused and to 1 otherwise.
 */
package JAVARuntime;

public class pausar extends Component {
	public String nomeButton;
	boolean pausar = false;
	
		@Override 
	public void repeat() {
		if(Input.getKey(nomeButton).isDown()) {
			pausar = !pausar;
		}
		if(pausar) {
			Time.setTimeScale(0);
		}else {
			Time.setTimeScale(1);
		}
	}
}
