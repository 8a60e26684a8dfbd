// Stands in for the game that opens Lanravo: its activity, named by the manifest's
// lanravo_game_activity (where GameUtils.startGame returns to play) and lanravo_exit_activity
// (where GameUtils.exitLanravo returns on leaving).
package standin.game;

import android.app.Activity;

/**
 * The game's own screen; it does nothing but exist, so Lanravo can open and return to it.
 */
public class GameActivity extends Activity {
}
