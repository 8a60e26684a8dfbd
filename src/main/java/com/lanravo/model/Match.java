/*
 * Holds one match as received from JSON: ids, times, category, type, rematch flags, players, rules
 * and random number settings. It also keeps a local seen flag. Start and finish times stay as UTC
 * strings and are turned into Dates only when first asked for. Parceling writes and reads a fixed
 * order of fields, with marker bytes for null values. The seeds, strategy, recordReplay and the
 * cached Dates are not part of that order.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import io.vokal.soong.Model;
import io.vokal.soong.annotation.Unique;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Match extends Model implements Parcelable {

    /**
     * One parser is shared by all matches. It reads times ending in a literal Z as UTC.
     */
    public static final SimpleDateFormat PARSER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
    static {
        PARSER.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Expose
    @Unique
    private String id;
    @Expose
    private String name;
    @Expose
    private String tournamentId;
    @Expose
    private String startedAt;
    @Expose
    private String finishedAt;
    @Expose
    private String category;
    @Expose
    private String type;
    @Expose
    private boolean canChallengeRematch;
    @Expose
    private boolean isRematch;

    /**
     * These are caches for the two getters below and are not parceled.
     */
    private Date startedAtDate = null;
    private Date finishedAtDate = null;

    @Expose
    private String replayUrl;

    @Expose
    private List<Player> players;

    private Boolean seen;

    @Expose
    private List<Tournament.Rule> rules;

    @Expose
    long[] randomNumberSeeds;

    @Expose
    private String randomNumberStrategy;

    @Expose
    private Boolean recordReplay;

    @Expose
    private long randomNumberSeed;

    public Match() {}

    /** public API */

    public String getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public String getTournamentId() {
        return tournamentId;
    }
    public Date getStartedAt() {
        // The parse with a ParsePosition returns null on bad text instead of throwing, so a
        // malformed value stays null and is parsed again on the next call.
        if (startedAtDate == null && startedAt != null)
            startedAtDate = PARSER.parse(startedAt, new ParsePosition(0));
        return startedAtDate;
    }
    public Date getFinishedAt() {
        if (finishedAtDate == null && finishedAt != null)
            finishedAtDate = PARSER.parse(finishedAt, new ParsePosition(0));
        return finishedAtDate;
    }
    public int[] getRandomNumberSeeds() {

        // randomNumberSeeds must be set before this call, because its length sizes the result.
        int[] result = new int[randomNumberSeeds.length];

        long mask = 0xffffffffL;
        for (int i = 0; i < result.length; i++) {
            // Each seed keeps only its low 32 bits. For example, 0x100000005L gives 5 and
            // 0xFFFFFFFFL gives -1.
            result[i] = (int) (randomNumberSeeds[i] & mask);
        }

        return result;
    }
    public List<Tournament.Rule> getRules() {
        // A null list gives a new empty list, so anything added to that list does not reach the
        // match.
        return rules == null ? new ArrayList<Tournament.Rule>() : rules;
    }
    public String getCategory() {
        return category;
    }
    public boolean isPending() {
        // A null category fails both checks.
        return "PENDING".equals(getCategory());
    }
    public boolean isCompleted() {
        return "COMPLETED".equals(getCategory());
    }
    public String getType() {
        return type;
    }
    public boolean canChallengeRematch() {
        return canChallengeRematch;
    }
    public boolean isRematch() {
        return isRematch;
    }
    public String getReplayUrl() {
        return replayUrl;
    }
    public List<Player> getPlayers() {
        return players;
    }

    public long getRandomNumberSeed() {
        return randomNumberSeed;
    }

    public Boolean getRecordReplay() {
        return recordReplay;
    }

    /** Get the player for our own self */

    public Player getPlayerByUser(User aUser) {
        // Returns null for a null user, a match without players, or when no player has the
        // user's id.
        if (aUser != null && getPlayers() != null) {
            for (Player player : getPlayers()) {
                if (player.getUserId().equals(aUser.getId()))
                    return player;
            }
        }
        return null;
    }

    /** various helpers */

    public void setPlayers(List<Player> players) {
        this.players = players;
    }
    public void addPlayer(Player aPlayer) {
        // The list is created on the first add, so a match built without players can still collect
        // them.
        if (players == null) {
            players = new ArrayList<>();
        }
        players.add(aPlayer);
    }

    public boolean isLiveEvent() {
        // A type of UNLIMITED_ENTRY marks a live event, and any other type, including null, does
        // not.
        return "UNLIMITED_ENTRY".equals(getType());
    }

    public boolean hasBeenSeen() {
        // seen is a Boolean that stays null until setSeen, which counts as not seen.
        return seen != null && seen;
    }
    public void setSeen() {
        this.seen = true;
    }

    /** parcelable stuff */

    public int describeContents() {
        return 0;
    }
    public void writeToParcel(Parcel dest, int flags) {
        // The order written here must match the Match(Parcel) constructor exactly. Reordering
        // either side shifts every later field.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(tournamentId);
        dest.writeString(startedAt);
        dest.writeString(finishedAt);
        dest.writeString(category);
        dest.writeString(type);
        dest.writeByte((byte) (canChallengeRematch ? 1 : 0));
        dest.writeByte((byte) (isRematch ? 1 : 0));
        dest.writeString(replayUrl);
        // The seen flag has three states: 2 stands for never set (null), 1 for true and 0 for
        // false.
        if (seen == null) {
            dest.writeByte((byte) 2);
        } else {
            dest.writeByte((byte) (seen ? 1 : 0));
        }

        // A presence byte comes before each list, so a null list and an empty list survive the
        // round trip as different values.
        if (players == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(players);
        }

        if (rules == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(rules);
        }
    }

    protected Match(Parcel in) {
        id = in.readString();
        name = in.readString();
        tournamentId = in.readString();
        startedAt = in.readString();
        finishedAt = in.readString();
        category = in.readString();
        type = in.readString();
        canChallengeRematch = in.readByte() != 0;
        isRematch = in.readByte() != 0;
        replayUrl = in.readString();
        byte seenVal = in.readByte();
        // Byte 2 restores null, so hasBeenSeen still reads it as not seen.
        seen = seenVal == 2 ? null : (seenVal != 0);

        if (in.readByte() == 1) {
            players = new ArrayList<>();
            in.readList(players, Player.class.getClassLoader());
        } else {
            players = null;
        }

        if (in.readByte() == 1) {
            rules = new ArrayList<>();
            // Rules need Tournament.Rule's class loader to rebuild their elements.
            in.readList(rules, Tournament.Rule.class.getClassLoader());
        } else {
            rules = null;
        }
    }

    public static final Creator<Match> CREATOR = new Creator<Match>() {
        @Override
        public Match createFromParcel(Parcel in) {
            return new Match(in);
        }

        @Override
        public Match[] newArray(int size) {
            return new Match[size];
        }
    };

    public boolean isStrategyMersenne() {
        return "MERSENNE".equals(randomNumberStrategy);
    }

    @Override
    public String toString() {
        // This gives, for example, "COMPLETED [m1:t9] Final".
        return String.format("%s [%s:%s] %s", category, id, tournamentId, name);
    }

}
