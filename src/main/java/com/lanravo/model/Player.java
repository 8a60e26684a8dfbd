/*
 * Holds one player's result within a match, as read from JSON. It also holds three local fields
 * that tie the player to a match: uuid, local match id and remote match id. setMatch fills these,
 * and the class's @Unique annotation lists the remote match id and uuid as its columns. Players
 * order by position, and equality and hash code use position alone. Parceling writes and reads all
 * twenty fields in one fixed order.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;

import io.vokal.soong.Model;
import io.vokal.soong.annotation.Unique;

import java.util.UUID;

@Unique(columns = {"matchRemoteId", "uuid"})
public class Player extends Model implements Parcelable, Comparable<Player> {

    // The uuid and the two match ids below are not marked @Expose and are filled by setMatch.
    private String uuid;

    private long matchLocalId;
    private String matchRemoteId;

    @Expose
    private String id;
    @Expose
    private String userId;
    @Expose
    private String name;
    @Expose
    private String avatarUrl;
    @Expose
    private String flagUrl;
    @Expose
    private double score;
    @Expose
    private double bestScore;
    @Expose
    private int position;                   // will sort on position
    @Expose
    private double cashPrize;
    @Expose
    private int zPrize;
    @Expose
    private int ticketzPrize;
    @Expose
    private String shoutout;
    @Expose
    private String state;
    @Expose
    private String entryId;
    @Expose
    private String replayUrl;
    @Expose
    private String outcome;
    @Expose
    private String thumbnailUrl;

    public Player() {
    }

    public void setMatch(Match aMatch) {
        // A LIVE match gets a new random uuid on each call. Any other category gets a name-based
        // UUID from the match id joined with this player's id, so the same pair always yields the
        // same uuid. For example, match "m1" and player "p7" hash the bytes of "m1p7".
        if ("LIVE".equals(aMatch.getCategory())) {
            uuid = UUID.randomUUID().toString();
        } else {
            uuid = UUID.nameUUIDFromBytes((aMatch.getId() + id).getBytes()).toString();
        }

        // The match's local _id is copied as it stands when this is called.
        matchLocalId = aMatch._id;
        matchRemoteId = aMatch.getId();
    }

    public String getMatchId() {
        return matchRemoteId;
    }

    public String getId() {
        return id;
    }

    public boolean isWinner() {
        return "WIN".equals(outcome);
    }

    public boolean isTie() {
        return "DRAW".equals(outcome);
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getFlagUrl() {
        return flagUrl;
    }

    public double getScore() {
        return score;
    }

    public double getBestScore() {
        return bestScore;
    }

    public int getPosition() {
        return position;
    }

    public double getCashPrize() {
        return cashPrize;
    }

    public int getZPrize() {
        return zPrize;
    }

    public int getTicketzPrize() {
        return ticketzPrize;
    }

    public String getShoutout() {
        return shoutout;
    }

    public String getState() {
        return state;
    }

    public String getEntryId() {
        return entryId;
    }

    public String getReplayUrl() {
        return replayUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getOutcome() {
        return outcome;
    }


    @Override
    public int compareTo(@NonNull Player another) {
        // The sort is ascending by position, so position 1 comes before position 3.
        return Integer.valueOf(position).compareTo(another.getPosition());
    }

    @SuppressWarnings("unused")
    public String getAvailableThumbnailUrl() {
        // A missing thumbnail falls back to the avatar URL.
        return getThumbnailUrl() == null ? avatarUrl : thumbnailUrl;
    }

    public boolean isAborted() {
        // The four state checks compare exact upper-case strings, and a null state fails all of
        // them.
        return "ABORTED".equals(getState());
    }

    public boolean isFinished() {
        return "FINISHED".equals(getState());
    }

    public boolean isStarted() {
        return "STARTED".equals(getState());
    }

    public boolean isPending() {
        return "PENDING".equals(getState());
    }

    /**
     * Parcelable methods
     */
    protected Player(Parcel in) {
        // The reads follow writeToParcel field for field, so a new field must go into the same
        // slot on both sides.
        uuid = in.readString();
        matchLocalId = in.readLong();
        matchRemoteId = in.readString();
        id = in.readString();
        userId = in.readString();
        name = in.readString();
        avatarUrl = in.readString();
        flagUrl = in.readString();
        score = in.readDouble();
        bestScore = in.readDouble();
        position = in.readInt();
        cashPrize = in.readDouble();
        zPrize = in.readInt();
        ticketzPrize = in.readInt();
        shoutout = in.readString();
        state = in.readString();
        entryId = in.readString();
        replayUrl = in.readString();
        outcome = in.readString();
        thumbnailUrl = in.readString();
    }

    public static final Creator<Player> CREATOR = new Creator<Player>() {
        @Override
        public Player createFromParcel(Parcel in) {
            return new Player(in);
        }

        @Override
        public Player[] newArray(int size) {
            return new Player[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeLong(matchLocalId);
        dest.writeString(matchRemoteId);
        dest.writeString(id);
        dest.writeString(userId);
        dest.writeString(name);
        dest.writeString(avatarUrl);
        dest.writeString(flagUrl);
        dest.writeDouble(score);
        dest.writeDouble(bestScore);
        dest.writeInt(position);
        dest.writeDouble(cashPrize);
        dest.writeInt(zPrize);
        dest.writeInt(ticketzPrize);
        dest.writeString(shoutout);
        dest.writeString(state);
        dest.writeString(entryId);
        dest.writeString(replayUrl);
        dest.writeString(outcome);
        dest.writeString(thumbnailUrl);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof Player)) return false;

        Player player = (Player) o;

        // Only position decides equality, so two players at position 2 are equal even with
        // different ids or matches. hashCode and compareTo follow the same rule.
        return position == player.position;
    }

    @Override
    public int hashCode() {
        return position;
    }

    @Override
    public String toString() {
        // This gives, for example, "Ann [p7] #2".
        return name + " [" + id + "] #" + position;
    }

    // These setters change fields in place and do not touch the match link set by setMatch.
    public void setName(String name) {
        this.name = name;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setFlagUrl(String flagUrl) {
        this.flagUrl = flagUrl;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setReplayUrl(String replayUrl) {
        this.replayUrl = replayUrl;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
