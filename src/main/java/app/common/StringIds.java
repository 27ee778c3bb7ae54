package app.common;

/**
 * Holds string ids as static int fields for use through this class. Being abstract, it cannot be
 * instantiated itself, though a subclass could be. No initializer depends on another, so
 * reordering the fields changes nothing.
 */
public abstract class StringIds {
    /**
     * Each field in this group copies the R.string entry whose name follows the stringId prefix.
     * Renaming or removing that entry breaks compilation here, which keeps the two in step.
     * Duplicate values across fields are not detected.
     */
    public static final int stringIdNoPermission = R.string.noPermission;
    public static final int stringIdIAm = R.string.iAm;
    public static final int stringIdWifiOff = R.string.wifiOff;
    public static final int stringIdWifiError = R.string.wifiError;
    public static final int stringIdAstrologyCalc = R.string.astrologyCalc;
    public static final int stringIdNumerologist = R.string.numerologist;
    public static final int stringIdLawyer = R.string.lawyer;
    public static final int stringIdDoctor = R.string.doctor;
    public static final int stringIdSurfer = R.string.surfer;

    public static final int stringIdCallNoService = R.string.callNoService;
    public static final int stringIdNoTalks = R.string.noTalks;
    public static final int stringIdEmptyObject = R.string.emptyObject;
    public static final int stringIdCouple = R.string.couple;
    public static final int stringIdInviteNoFriend = R.string.inviteNoFriend;
    public static final int stringIdNoFriend = R.string.noFriend;
    /**
     * stringIdNoLogs and stringIdLogsEmpty copy two different entries. The compiler will not
     * notice if one is used where the other was meant.
     */
    public static final int stringIdNoLogs = R.string.noLogs;
    public static final int stringIdNoSync = R.string.noSync;
    public static final int stringIdNoPrivacy = R.string.noPrivacy;
    public static final int stringIdNoSettings = R.string.noSettings;
    public static final int stringIdNoAutoPay = R.string.noAutoPay;
    public static final int stringIdLogsEmpty = R.string.logsEmpty;

    public static final int stringIdTemplateEmpty = R.string.templateEmpty;
    public static final int stringIdPersonEmpty = R.string.personEmpty;

    public static final int stringIdNoTixDone = R.string.noTixDone;
    public static final int stringIdNoMsgWait = R.string.noMsgWait;
    public static final int stringIdNoNotification = R.string.noNotification;

    public static final int stringIdQueueEmpty = R.string.queueEmpty;
    public static final int stringIdTemplateQueueEmpty = R.string.templateQueueEmpty;
    public static final int stringIdSireEmpty = R.string.sireEmpty;
    public static final int stringIdServiceEmpty = R.string.serviceEmpty;
    public static final int stringIdPushServiceEmpty = R.string.pushServiceEmpty;
    public static final int stringIdTradeEmpty = R.string.tradeEmpty;

    public static final int stringIdRelayEmpty = R.string.relayEmpty;
    public static final int stringIdMapEmpty = R.string.mapEmpty;
    public static final int stringIdChartEmpty = R.string.chartEmpty;

    public static final int stringIdWrapStringId = R.string.wrapStringId;
    public static final int stringIdNoJournal = R.string.noJournal;
    public static final int stringIdNoStatisticsReport = R.string.noStatisticsReport;
    public static final int stringIdNetEmpty = R.string.netEmpty;

    public static final int stringIdNoPrivateKey = R.string.noPrivateKey;
    public static final int stringIdNoBadSt = R.string.noBadSt;
    public static final int stringIdNoUserName = R.string.noUserName;

    public static final int stringIdNoInternal = R.string.noInternal;
    public static final int stringIdNoEvent = R.string.noEvent;
    public static final int stringIdNoPersonInfo = R.string.noPersonInfo;
    public static final int stringIdNoPersonSource = R.string.noPersonSource;

    public static final int stringIdIdNotFound = R.string.idNotFound;
    public static final int stringIdNoKYC = R.string.noKYC;

    public static final int stringIdNoMessageNew = R.string.noMessageNew;
    public static final int stringIdNoPeerPublic = R.string.noPeerPublic;
    public static final int stringIdNoJob = R.string.noJob;

    public static final int stringIdResourcesError = R.string.resourcesError;

    /**
     * Writing "final static" instead of "static final" changes nothing: Java accepts modifiers in
     * either order. These three fields behave exactly like the rest.
     */
    public final static int stringIdFundEmpty = R.string.fundEmpty;
    public final static int stringIdBankEmpty = R.string.bankEmpty;
    public final static int stringIdDeviceEmpty = R.string.deviceEmpty;

    public static final int stringIdReceiverBad = R.string.receiverBad;
    public static final int stringIdStateBad = R.string.stateBad;

    public static final int stringIdNoImageSearch = R.string.noImageSearch;
    public static final int stringIdNoImage = R.string.noImage;

    public static final int stringIdNoMoney = R.string.noMoney;

    public static final int stringIdFormatBad = R.string.formatBad;
    public static final int stringIdTextWifi = R.string.textWifi;

    /**
     * These short names copy R.string entries of the same short names. Use them as they stand; the
     * names alone do not tell them apart, so check each usage against its entry.
     */
    public static final int stringIdUh = R.string.uh;
    public static final int stringIdAh = R.string.ah;
    public static final int stringIdOh = R.string.oh;

    public static final int stringIdEh = R.string.eh;
    public static final int stringIdNh = R.string.nh;

    public static final int stringIdWh = R.string.wh;

    public static final int stringIdEheu = R.string.eheu;
    public static final int stringIdIhhu = R.string.ihhu;
    public static final int stringIdWifiEmpty = R.string.wifiEmpty;

    public static final int stringIdIpRuns = R.string.ipRuns;
    /**
     * stringIdNoPermissions is a separate entry from stringIdNoPermission near the top of the
     * class. The compiler will not catch a swap between them.
     */
    public static final int stringIdNoPermissions = R.string.noPermissions;
    public static final int stringIdPlatformEmpty = R.string.platformEmpty;
    public static final int stringIdSyncError = R.string.syncError;

    /**
     * From here on the values are int literals with no compile check against any R.string entry.
     * As compile-time constants, they are inlined into every class that reads them. Editing one
     * therefore reaches only callers that are recompiled.
     */
    public static final int stringId2131952137 = 2131952137;
    /**
     * Each name spells out its own value. A changed value needs a matching rename, or the name
     * will no longer agree with the number it holds.
     */
    public static final int stringId2131952138 = 2131952138;
    public static final int stringId2131951845 = 2131951845;
    public static final int stringId2131951900 = 2131951900;
    public static final int stringId2131952140 = 2131952140;
    public static final int stringId2131951902 = 2131951902;
    public static final int stringId2131952142 = 2131952142;
    public static final int stringId2131952143 = 2131952143;
    public static final int stringId2131951905 = 2131951905;
    public static final int stringId2131952148 = 2131952148;
    public static final int stringId2131951908 = 2131951908;
    public static final int stringId2131952149 = 2131952149;
    public static final int stringId2131951910 = 2131951910;
    public static final int stringId2131952150 = 2131952150;
    public static final int stringId2131951976 = 2131951976;
    public static final int stringId2131952151 = 2131952151;
    public static final int stringId2131951977 = 2131951977;
    public static final int stringId2131951980 = 2131951980;
    public static final int stringId2131951990 = 2131951990;
    public static final int stringId2131951991 = 2131951991;
    public static final int stringId2131952156 = 2131952156;
    public static final int stringId2131951992 = 2131951992;
    public static final int stringId2131952157 = 2131952157;
    public static final int stringId2131951789 = 2131951789;
    public static final int stringId2131952002 = 2131952002;
    public static final int stringId2131951795 = 2131951795;
    public static final int stringId2131952004 = 2131952004;
    public static final int stringId2131952005 = 2131952005;
    public static final int stringId2131952166 = 2131952166;
    public static final int stringId2131952006 = 2131952006;
    public static final int stringId2131952167 = 2131952167;
    public static final int stringId2131951798 = 2131951798;
    public static final int stringId2131952009 = 2131952009;
    public static final int stringId2131952168 = 2131952168;
    public static final int stringId2131952011 = 2131952011;
    public static final int stringId2131952169 = 2131952169;
    public static final int stringId2131952012 = 2131952012;
    public static final int stringId2131952170 = 2131952170;
    public static final int stringId2131951812 = 2131951812;
    public static final int stringId2131952013 = 2131952013;
    public static final int stringId2131952171 = 2131952171;
    public static final int stringId2131951815 = 2131951815;
    public static final int stringId2131952016 = 2131952016;
    public static final int stringId2131952172 = 2131952172;
    public static final int stringId2131951816 = 2131951816;
    public static final int stringId2131952017 = 2131952017;
    public static final int stringId2131952173 = 2131952173;
    public static final int stringId2131952019 = 2131952019;
    public static final int stringId2131952174 = 2131952174;
    public static final int stringId2131951818 = 2131951818;
    public static final int stringId2131952027 = 2131952027;
    public static final int stringId2131952175 = 2131952175;
    public static final int stringId2131951819 = 2131951819;
    public static final int stringId2131952028 = 2131952028;
    public static final int stringId2131951824 = 2131951824;
    public static final int stringId2131952029 = 2131952029;
    public static final int stringId2131951825 = 2131951825;
    public static final int stringId2131952030 = 2131952030;
    public static final int stringId2131952034 = 2131952034;
    public static final int stringId2131951709 = 2131951709;
    public static final int stringId2131951828 = 2131951828;
    public static final int stringId2131952035 = 2131952035;
    public static final int stringId2131951829 = 2131951829;
    public static final int stringId2131952036 = 2131952036;
    public static final int stringId2131951727 = 2131951727;
    public static final int stringId2131951830 = 2131951830;
    public static final int stringId2131952037 = 2131952037;
    public static final int stringId2131951728 = 2131951728;
    public static final int stringId2131951831 = 2131951831;
    public static final int stringId2131952050 = 2131952050;
    public static final int stringId2131951832 = 2131951832;
    public static final int stringId2131952057 = 2131952057;
    public static final int stringId2131951834 = 2131951834;
    public static final int stringId2131952058 = 2131952058;
    public static final int stringId2131951835 = 2131951835;
    public static final int stringId2131952097 = 2131952097;
    public static final int stringId2131951836 = 2131951836;
    public static final int stringId2131952107 = 2131952107;
    public static final int stringId2131951837 = 2131951837;
    public static final int stringId2131952108 = 2131952108;
    public static final int stringId2131952110 = 2131952110;
    public static final int stringId2131951839 = 2131951839;
    public static final int stringId2131952111 = 2131952111;
    public static final int stringId2131951840 = 2131951840;
    public static final int stringId2131952113 = 2131952113;
    public static final int stringId2131951841 = 2131951841;
    public static final int stringId2131952135 = 2131952135;
    public static final int stringId2131951842 = 2131951842;
    public static final int stringId2131952136 = 2131952136;
}
