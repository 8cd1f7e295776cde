/*
 * Looks up two named keys once in start, then each frame starts an asynchronous load of game_scene
 * on the start key and only logs a message on the settings key.
 */
package JAVARuntime;

public class GameMenu extends Component {
	public WorldFile game_scene;

	private Key game_settings_button;
	private Key game_start_button;

	@Override
	public void start() {
		// repeat relies on these cached keys, so start must run first.
		game_start_button = Input.getKey("start-game-btn");
		game_settings_button = Input.getKey("settings-game-btn");
	}

	@Override
	public void repeat() {
		if (game_start_button.isDown()) {
			WorldController.loadWorldAsync(game_scene);
		}

		if (game_settings_button.isDown()) {
			Console.log("TODO: settings menu");
		}
	}
}
