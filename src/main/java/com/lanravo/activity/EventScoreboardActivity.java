package com.lanravo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.model.Match;
import com.lanravo.model.Player;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.LanravoError;

/**
 * The leaderboard of one match (extra "plow_match"): its players by place, with their scores. The
 * players known locally show at once and are replaced by the server's leaderboard page.
 */
public class EventScoreboardActivity extends LanravoActivity {

	public static final String EXTRA_MATCH = "plow_match";
	private static final int LIMIT = 50;

	@Override
	public void onCreate(Bundle aState) {
		super.onCreate(aState);
		setContentView(R.layout.activity_event_scoreboard);
		Match match = getIntent().getParcelableExtra(EXTRA_MATCH);

		TextView title = byId(R.id.scoreboard_title);
		title.setText(match.getName());
		byId(R.id.scoreboard_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View aView) {
				finish();
			}
		});
		showPlayers(match.getPlayers());

		// The leaderboard page centred on the user: for a live event, every entry of its tournament.
		ApiClient.getInstance(this).user().getMatch("application/json", prefs().getUser().getId(), match.getId(),
				LIMIT, null, null, true, new LanravoCallback<Match>(this) {
					@Override
					public void success(Match aMatch) {
						if (!isFinishing()) {
							showPlayers(aMatch.getPlayers());
						}
					}

					@Override
					public void failure(LanravoError aError) {
					}
				});
	}

	private void showPlayers(List<Player> aPlayers) {
		ArrayList<String> rows = new ArrayList<>();
		if (aPlayers != null) {
			List<Player> players = new ArrayList<>(aPlayers);
			Collections.sort(players);
			DecimalFormat format = new DecimalFormat("#.##");
			for (Player player : players) {
				rows.add(getString(R.string.leaderboard_row, player.getPosition(), player.getName(),
						format.format(player.getScore())));
			}
		}
		ListView list = byId(R.id.scoreboard_list);
		list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
	}

	/**
	 * Nothing is pushed over the scoreboard.
	 */
	@Override
	public void navigateTo(Fragment aFragment) {
	}
}
