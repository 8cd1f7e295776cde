/*
 * When the key named exit goes down, builds and shows a popup whose confirm button quits the game.
 */
package JAVARuntime;

public class ExitGame extends Component {
	public PopupDialog d;

	@Override
	public void start() {
	}

	@Override
	public void repeat() {
		if (Input.getKey("exit").isDown()) {
			exitpopup();
		}
	}

	public void exitpopup() {
		// A new dialog is created on every press and replaces the one held in d.
		d = new PopupDialog(50);
		d.setTitle("Di&Dev");
		d.setMessage("Você Quer realmente sair do jogo ??");
		d.setConfirmButton("exit", new PopupDialogListener() {
			@Override
			public void onClicked() {

				GameController.quit();

			}
		}
		);
		d.show();
	}
}
