/*
 * Mutable holder for a game role's profile: identity, level, profession, guild, server, VIP,
 * coins, friends and ranks. It also holds a ROLE.STATE telling which role event is being reported.
 * Nested ROLE enums map relation, sex and state to fixed int codes through their getters. Coin,
 * Friend and Rank are plain public-field records held in the model's arrays.
 */
package com.kwai.common.internal.report.model;

public class ReportModel {
    private String chapter;

    /**
     * The arrays are stored and returned by reference, so changes to a passed-in array show up
     * through the getter.
     */
    private Coin[] coins;

    private Friend[] friends;

    private long gangId;

    private String gangName;

    private String gangTitle;

    private long gangTitleId;

    private Rank[] ranks;

    /**
     * Says which role event this model describes: login, creation, level change or exit.
     */
    private ROLE.STATE reportType;

    private long roleCreateTime;

    private String roleId;

    /**
     * Starts as an empty string rather than null, so getRoleLevel returns "" until a level is set.
     */
    private String roleLevel = "";

    private long roleLevelUpTime;

    /**
     * Like roleLevel, this starts as "" so callers reading the name before it is set get an empty
     * string, not null.
     */
    private String roleName = "";

    private long rolePower;

    private String roleProf;

    private long roleProfId;

    private String roleProfTitle;

    private long roleProfTitleId;

    private long roleScore;

    private ROLE.SEX roleSex;

    private String serverId;

    private String serverName;

    private ReportDataType type;

    private String vip;

    public String getChapter() {
        return chapter;
    }

    public Coin[] getCoins() {
        return coins;
    }

    public Friend[] getFriends() {
        return friends;
    }

    public long getGangId() {
        return gangId;
    }

    public String getGangName() {
        return gangName;
    }

    public String getGangTitle() {
        return gangTitle;
    }

    public long getGangTitleId() {
        return gangTitleId;
    }

    public Rank[] getRanks() {
        return ranks;
    }

    /**
     * Returns null until setReportType is called, because there is no default state.
     */
    public ROLE.STATE getReportType() {
		return reportType;
	}

	public long getRoleCreateTime() {
        return roleCreateTime;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public long getRoleLevelUpTime() {
        return roleLevelUpTime;
    }

    public String getRoleName() {
        return roleName;
    }

    public long getRolePower() {
        return rolePower;
    }

    public String getRoleProf() {
        return roleProf;
    }

    public long getRoleProfId() {
        return roleProfId;
    }

    public String getRoleProfTitle() {
        return roleProfTitle;
    }

    public long getRoleProfTitleId() {
        return roleProfTitleId;
    }

    public long getRoleScore() {
        return roleScore;
    }

    public ROLE.SEX getRoleSex() {
        return roleSex;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getVip() {
        return vip;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    public void setCoins(Coin[] coins) {
        this.coins = coins;
    }

    public void setFriends(Friend[] friends) {
        this.friends = friends;
    }

    public void setGangId(long gangId) {
        this.gangId = gangId;
    }

    public void setGangName(String gangName) {
        this.gangName = gangName;
    }

    public void setGangTitle(String gangTitle) {
        this.gangTitle = gangTitle;
    }

    public void setGangTitleId(long gangTitleId) {
        this.gangTitleId = gangTitleId;
    }

    public void setRanks(Rank[] ranks) {
        this.ranks = ranks;
    }

    /**
     * Stores the state that getReportType returns.
     */
    public void setReportType(ROLE.STATE type) {
		this.reportType = type;
	}

	public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleLevelUpTime(long roleLevelUpTime) {
        this.roleLevelUpTime = roleLevelUpTime;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRolePower(long rolePower) {
        this.rolePower = rolePower;
    }

    public void setRoleProf(String roleProf) {
        this.roleProf = roleProf;
    }

    public void setRoleProfId(long roleProfId) {
        this.roleProfId = roleProfId;
    }

    public void setRoleProfTitle(String roleProfTitle) {
        this.roleProfTitle = roleProfTitle;
    }

    public void setRoleProfTitleId(long roleProfTitleId) {
        this.roleProfTitleId = roleProfTitleId;
    }

    /**
     * Takes an int, which is widened into the long field, so only values within int range can be
     * set through this setter.
     */
    public void setRoleScore(int roleScore) {
        this.roleScore = roleScore;
    }

    public void setRoleSex(ROLE.SEX roleSex) {
        this.roleSex = roleSex;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    /**
     * Groups the enums whose int codes stand for role relations, sex and event state.
     */
    public static class ROLE {
        /**
         * Relation kinds, numbered in declaration order from 0 (SPOUSE) to 5 (OTHER).
         */
        public enum RELATION {
            SPOUSE(0),
            SWORN(1),
            LOVERS(2),
            MENTORSHIP(3),
            ENEMY(4),
            OTHER(5);

            private final int ship;

            RELATION(int relation) {
                this.ship = relation;
            }

            /**
             * Returns the relation's int code, for example 3 for MENTORSHIP.
             */
            public int getShip() {
                return ship;
            }
        }

        /**
         * Sex codes: 0 for UNKNOWN, 1 for MAN and 2 for WOMEN.
         */
        public enum SEX {
            UNKNOWN(0),
            MAN(1),
            WOMEN(2);

            private final int type;

            SEX(int sex) {
                this.type = sex;
            }

            public int getType() {
                return type;
            }
        }

        /**
         * Role event codes: 0 login, 1 create, 2 level, 3 exit.
         */
        public enum STATE {
            LOGIN(0),
            CREATE(1),
            LEVEL(2),
            EXIT(3);

            private int type;

            STATE(int type) {
                this.type = type;
            }

            /**
             * Returns the event's code, for example 2 for LEVEL.
             */
            public int getType() {
                return type;
            }
        }
    }

    /**
     * One currency entry: its id, the amount held and its display name.
     */
    public static class Coin{
        public int coinId;
        public int coinNum;
        public  String coinName;

        public Coin(int coinId, int coinNum, String coinName) {
            this.coinId = coinId;
            this.coinNum = coinNum;
            this.coinName = coinName;
        }
    }

    /**
     * One relationship to another role: the relation kind, an intimacy value and the other role's
     * id.
     */
    public static class Friend{
        public ROLE.RELATION nexusId;
        public long  intimacy;
        public long roleId;

        public Friend(ROLE.RELATION nexusId, long intimacy, long roleId){
            this.nexusId = nexusId;
            this.intimacy = intimacy;
            this.roleId = roleId;
        }
    }

    /**
     * One ranking entry. It has no constructor, so the numeric fields start at 0 and rankName
     * starts as null until they are assigned.
     */
    public static class Rank{
        public  long rankCoinId;
        public  long rankCoinName;
        public  long rankId;
        public String rankName;
        public long ranking;
    }
}
