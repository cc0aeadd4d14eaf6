/*
 * Compares player list entries through a Guava ComparisonChain, behind a raw Comparator that casts
 * both arguments to Player; an entry with a null team is compared as the empty team name, so it
 * sorts ahead of every named team.
 */
package flashy;

import com.google.common.collect.ComparisonChain;

import java.util.Comparator;

class EntryComparator implements Comparator {

    @Override
    public int compare(Object object1, Object object2) {
        // Any argument that is not a Player makes the cast throw ClassCastException.
        return this.compareEntries((Player) object1,
                (Player) object2);
    }

    // Non-spectators first, then by team name, then by profile name.
    public int compareEntries(Player networkPlayerInfo1, Player networkPlayerInfo2) {
        Group team1 = networkPlayerInfo1.getTeam();
        Group team2 = networkPlayerInfo2.getTeam();
        // True means the entry is not spectating; compareTrueFirst puts such entries before
        // spectators.
        boolean bl = networkPlayerInfo1.getGameType() != GameMode.SPECTATOR;
        boolean bl2 = networkPlayerInfo2.getGameType() != GameMode.SPECTATOR;

        // The chain stops at the first non-zero step, so team names are compared only on a
        // spectator tie and profile names only when the team names also tie.
        return ComparisonChain.start()
                              .compareTrueFirst(bl, bl2)
                              .compare(null != team1 ? team1.getName() : "",
                                      null != team2 ? team2.getName() : "")
                              .compare(networkPlayerInfo1.getGameProfile()
                                                         .getName(),
                                      networkPlayerInfo2.getGameProfile().getName())
                              .result();
    }
}
