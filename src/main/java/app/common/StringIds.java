/*
 * Gathers string resource ids as public static final int fields so other code can name them
 * through one class; each field holds an int id, not the text, so the text still has to be looked
 * up from it. The fields from stringIdNoPermission through stringIdSyncError and the block from
 * abortedCallTitle onward copy their values from R.string, while the block from stringId2131952137
 * through stringId2131952136 holds int literals. The class has no methods, and no field can be
 * reassigned after initialisation.
 */
package app.common;

public abstract class StringIds {
    /**
     * Each stringId field in this part reads the R.string field named by what follows the prefix,
     * with its first letter lowered, e.g. stringIdWifiOff reads R.string.wifiOff and stringIdIAm
     * reads R.string.iAm; a new entry should keep that pattern so the name still leads to its
     * source.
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

    /**
     * Names here look alike, but each points at its own R.string field, so stringIdNoLogs and
     * stringIdLogsEmpty are two separate ids.
     */
    public static final int stringIdCallNoService = R.string.callNoService;
    public static final int stringIdNoTalks = R.string.noTalks;
    public static final int stringIdEmptyObject = R.string.emptyObject;
    public static final int stringIdCouple = R.string.couple;
    public static final int stringIdInviteNoFriend = R.string.inviteNoFriend;
    public static final int stringIdNoFriend = R.string.noFriend;
    public static final int stringIdNoLogs = R.string.noLogs;
    public static final int stringIdNoSync = R.string.noSync;
    public static final int stringIdNoPrivacy = R.string.noPrivacy;
    public static final int stringIdNoSettings = R.string.noSettings;
    public static final int stringIdNoAutoPay = R.string.noAutoPay;
    public static final int stringIdLogsEmpty = R.string.logsEmpty;

    /**
     * stringIdTemplateEmpty and stringIdTemplateQueueEmpty further down are likewise distinct ids,
     * not one id under two names.
     */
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

    /**
     * stringIdNoPersonInfo, stringIdNoPersonSource and stringIdPersonEmpty above read three
     * different R.string fields, so swapping one for another changes which string is meant.
     */
    public static final int stringIdNoInternal = R.string.noInternal;
    public static final int stringIdNoEvent = R.string.noEvent;
    public static final int stringIdNoPersonInfo = R.string.noPersonInfo;
    public static final int stringIdNoPersonSource = R.string.noPersonSource;

    /**
     * Case after the first letter is kept from the R.string name, so stringIdNoKYC reads
     * R.string.noKYC with KYC still in capitals.
     */
    public static final int stringIdIdNotFound = R.string.idNotFound;
    public static final int stringIdNoKYC = R.string.noKYC;

    public static final int stringIdNoMessageNew = R.string.noMessageNew;
    public static final int stringIdNoPeerPublic = R.string.noPeerPublic;
    public static final int stringIdNoJob = R.string.noJob;

    public static final int stringIdResourcesError = R.string.resourcesError;

    /**
     * Declared final static rather than static final; Java treats the two modifier orders the
     * same, so these behave exactly like their neighbours.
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
     * The short names keep the same mapping as the rest, e.g. stringIdUh reads R.string.uh and
     * stringIdEheu reads R.string.eheu.
     */
    public static final int stringIdUh = R.string.uh;
    public static final int stringIdAh = R.string.ah;
    public static final int stringIdOh = R.string.oh;

    public static final int stringIdEh = R.string.eh;
    public static final int stringIdNh = R.string.nh;

    public static final int stringIdWh = R.string.wh;

    public static final int stringIdEheu = R.string.eheu;
    public static final int stringIdIhhu = R.string.ihhu;
    /**
     * stringIdWifiEmpty is one of four wifi-named ids, alongside stringIdWifiOff,
     * stringIdWifiError and stringIdTextWifi, and each is bound to its own R.string field.
     */
    public static final int stringIdWifiEmpty = R.string.wifiEmpty;

    public static final int stringIdIpRuns = R.string.ipRuns;
    /**
     * stringIdNoPermissions reads R.string.noPermissions, while stringIdNoPermission near the top
     * reads R.string.noPermission; the two differ only by a trailing s, so a caller must pick by
     * the exact name.
     */
    public static final int stringIdNoPermissions = R.string.noPermissions;
    public static final int stringIdPlatformEmpty = R.string.platformEmpty;
    public static final int stringIdSyncError = R.string.syncError;

    /**
     * From here to stringId2131952136 the values are int literals rather than R.string reads, so
     * they stay fixed whatever R.string holds. Each name spells out its own value, e.g.
     * stringId2131952137 holds 2131952137, and the compiler does not compare the two, so a changed
     * value needs a matching rename. Being constant expressions, these values are copied into the
     * code of any class that reads them, so such classes must be recompiled after a value changes.
     */
    public static final int stringId2131952137 = 2131952137;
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
    /**
     * The values are not in numeric order, e.g. stringId2131951709 sits between stringId2131952034
     * and stringId2131951828, so a value has to be found by searching rather than by position.
     */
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

    /** Names the app's screens use, backed by R. */
    public static final int abortedCallTitle = R.string.abortedCallTitle;
    /**
     * Like abortedCallTitle above, every name in this block carries no stringId prefix and matches
     * its R.string field exactly. The block is ordered by name using Java string order, with
     * digits before letters and uppercase before lowercase.
     */
    public static final int abortedMessage = R.string.abortedMessage;
    public static final int aboutTitle = R.string.aboutTitle;
    public static final int acceptRequest = R.string.acceptRequest;
    public static final int actionRowSubtitle = R.string.actionRowSubtitle;
    public static final int actionRowTitle = R.string.actionRowTitle;
    public static final int activeRequest = R.string.activeRequest;
    public static final int addContact = R.string.addContact;
    public static final int addDialogTitle = R.string.addDialogTitle;
    public static final int analyticsLockedSummary = R.string.analyticsLockedSummary;
    public static final int appPackageName = R.string.appPackageName;
    public static final int buttonRowSubtitle = R.string.buttonRowSubtitle;
    public static final int buttonRowTitle = R.string.buttonRowTitle;
    public static final int callDeclinedMessage = R.string.callDeclinedMessage;
    /**
     * cancel, cancelAction, cancelButton and cancelRequest are four separate ids, one per R.string
     * field of the same name, not aliases of each other.
     */
    public static final int cancel = R.string.cancel;
    public static final int cancelAction = R.string.cancelAction;
    public static final int cancelButton = R.string.cancelButton;
    public static final int cancelRequest = R.string.cancelRequest;
    public static final int chatTitle = R.string.chatTitle;
    public static final int chooseFilesTitle = R.string.chooseFilesTitle;
    /**
     * close and closeLabel likewise point at two different R.string fields.
     */
    public static final int close = R.string.close;
    public static final int closeLabel = R.string.closeLabel;
    public static final int configRowSubtitle = R.string.configRowSubtitle;
    public static final int configRowTitle = R.string.configRowTitle;
    public static final int confirmButton = R.string.confirmButton;
    public static final int confirmMessage = R.string.confirmMessage;
    public static final int conflictWithFile = R.string.conflictWithFile;
    public static final int conflictWithFolder = R.string.conflictWithFolder;
    public static final int connect = R.string.connect;
    public static final int connectedLabel = R.string.connectedLabel;
    public static final int copyText = R.string.copyText;
    public static final int createAction = R.string.createAction;
    public static final int credentialDialogTitle = R.string.credentialDialogTitle;
    /**
     * The name ordering spreads port-related ids: customPort, defaultPort and invalidPort fall in
     * the early part of the list, while those named port-first start at portFallbackText.
     */
    public static final int customPort = R.string.customPort;
    public static final int declineRequest = R.string.declineRequest;
    public static final int declinedMessage = R.string.declinedMessage;
    public static final int defaultPort = R.string.defaultPort;
    public static final int dismissLabel = R.string.dismissLabel;
    public static final int downloadFailedMessage = R.string.downloadFailedMessage;
    public static final int downloadingText = R.string.downloadingText;
    public static final int errorButton = R.string.errorButton;
    public static final int errorMessage = R.string.errorMessage;
    public static final int errorTitle = R.string.errorTitle;
    public static final int eulaTitle = R.string.eulaTitle;
    public static final int fileChooserTitle = R.string.fileChooserTitle;
    public static final int fileConflictsTitle = R.string.fileConflictsTitle;
    public static final int fileExistsError = R.string.fileExistsError;
    public static final int fileListDialogTitle = R.string.fileListDialogTitle;
    public static final int fileListTitle = R.string.fileListTitle;
    public static final int fileMissingMessage = R.string.fileMissingMessage;
    public static final int fileReadyMessage = R.string.fileReadyMessage;
    public static final int folderChooserTitle = R.string.folderChooserTitle;
    public static final int folderCreateError = R.string.folderCreateError;
    /**
     * Sorting places folderCreateError before folderCreated because uppercase E sorts before
     * lowercase d; keep that rule when inserting new names.
     */
    public static final int folderCreated = R.string.folderCreated;
    public static final int folderExistsError = R.string.folderExistsError;
    public static final int incomingCallTitle = R.string.incomingCallTitle;
    public static final int incomingFilesTitle = R.string.incomingFilesTitle;
    public static final int incomingRequest = R.string.incomingRequest;
    public static final int incorrectAnswerMessage = R.string.incorrectAnswerMessage;
    public static final int invalidPort = R.string.invalidPort;
    public static final int moreMessagesSummary = R.string.moreMessagesSummary;
    public static final int moveOption = R.string.moveOption;
    public static final int myProfile = R.string.myProfile;
    public static final int nameOtherTypeButton = R.string.nameOtherTypeButton;
    public static final int nameRequiredError = R.string.nameRequiredError;
    public static final int nameRequiredMessage = R.string.nameRequiredMessage;
    public static final int nameTitle = R.string.nameTitle;
    public static final int nameTypeZeroButton = R.string.nameTypeZeroButton;
    public static final int networkDefault = R.string.networkDefault;
    public static final int networkInfoTitle = R.string.networkInfoTitle;
    public static final int networkListTitle = R.string.networkListTitle;
    public static final int networkLoopback = R.string.networkLoopback;
    public static final int networkManagerTitle = R.string.networkManagerTitle;
    public static final int networkMobile = R.string.networkMobile;
    public static final int networkProblemMessage = R.string.networkProblemMessage;
    public static final int networkTethering = R.string.networkTethering;
    public static final int networkWifi = R.string.networkWifi;
    public static final int noAnswerMessage = R.string.noAnswerMessage;
    public static final int noAppToOpen = R.string.noAppToOpen;
    public static final int noMessages = R.string.noMessages;
    public static final int noReadAccess = R.string.noReadAccess;
    public static final int noViewerFound = R.string.noViewerFound;
    public static final int notificationText = R.string.notificationText;
    public static final int notificationTitle = R.string.notificationTitle;
    public static final int offline = R.string.offline;
    public static final int online = R.string.online;
    public static final int openFileNotificationText = R.string.openFileNotificationText;
    public static final int optionDisabledMessage = R.string.optionDisabledMessage;
    public static final int optionEnabledMessage = R.string.optionEnabledMessage;
    public static final int outgoingRequest = R.string.outgoingRequest;
    public static final int pathButton = R.string.pathButton;
    public static final int pathDirectoryMessage = R.string.pathDirectoryMessage;
    public static final int pathFileMessage = R.string.pathFileMessage;
    public static final int pendingNotificationText = R.string.pendingNotificationText;
    public static final int pickerTitle = R.string.pickerTitle;
    public static final int portFallbackText = R.string.portFallbackText;
    public static final int portNotificationTitle = R.string.portNotificationTitle;
    public static final int portOutOfRange = R.string.portOutOfRange;
    public static final int portUnavailableText = R.string.portUnavailableText;
    public static final int portsHintText = R.string.portsHintText;
    public static final int progressTitle = R.string.progressTitle;
    public static final int removeContact = R.string.removeContact;
    public static final int renameOption = R.string.renameOption;
    public static final int resultTitle = R.string.resultTitle;
    public static final int saveAction = R.string.saveAction;
    public static final int saveFilesTitle = R.string.saveFilesTitle;
    /**
     * The four security ids follow name order, which puts securityWpa2Psk before securityWpaPsk
     * because the digit 2 sorts before P.
     */
    public static final int securityOpen = R.string.securityOpen;
    public static final int securityWep = R.string.securityWep;
    public static final int securityWpa2Psk = R.string.securityWpa2Psk;
    public static final int securityWpaPsk = R.string.securityWpaPsk;
    public static final int sendFailedNotice = R.string.sendFailedNotice;
    public static final int sendFilesTitle = R.string.sendFilesTitle;
    /**
     * sendRequest comes before senderDetails since uppercase R sorts before lowercase e.
     */
    public static final int sendRequest = R.string.sendRequest;
    public static final int senderDetails = R.string.senderDetails;
    public static final int sentMessageTitle = R.string.sentMessageTitle;
    public static final int settingsTitle = R.string.settingsTitle;
    public static final int shareApkChooserTitle = R.string.shareApkChooserTitle;
    /**
     * The seventeen status ids each read a matching R.string field; statusIncomingRequest and
     * statusOutgoingRequest are separate from incomingRequest and outgoingRequest above.
     */
    public static final int statusAvailable = R.string.statusAvailable;
    public static final int statusConnecting = R.string.statusConnecting;
    public static final int statusDefault = R.string.statusDefault;
    public static final int statusDisabled = R.string.statusDisabled;
    public static final int statusDisconnected = R.string.statusDisconnected;
    public static final int statusDownloaded = R.string.statusDownloaded;
    public static final int statusDownloading = R.string.statusDownloading;
    public static final int statusIncomingRequest = R.string.statusIncomingRequest;
    public static final int statusMakingRequest = R.string.statusMakingRequest;
    public static final int statusNotificationText = R.string.statusNotificationText;
    public static final int statusOutgoingRequest = R.string.statusOutgoingRequest;
    public static final int statusPending = R.string.statusPending;
    public static final int statusTalking = R.string.statusTalking;
    public static final int statusUnavailable = R.string.statusUnavailable;
    public static final int statusUploaded = R.string.statusUploaded;
    public static final int statusUploading = R.string.statusUploading;
    public static final int statusWaitingAnswer = R.string.statusWaitingAnswer;
    /**
     * tcpNotBoundText and tcpNotBoundTitle, together with udpNotBoundText and udpNotBoundTitle
     * further down, form two matching pairs of a text id and a title id.
     */
    public static final int tcpNotBoundText = R.string.tcpNotBoundText;
    public static final int tcpNotBoundTitle = R.string.tcpNotBoundTitle;
    public static final int transferText = R.string.transferText;
    public static final int transfersTitle = R.string.transfersTitle;
    /**
     * Translators 1, 2, 5 to 10 and 13 each have their own Description, Subtitle and Title.
     * Translators 11 and 12 share one description and one title but keep separate subtitles, while
     * 3 and 4 share one subtitle but keep separate descriptions and titles. As a result, no
     * translator11Title or translator12Title exists, and no translator3Subtitle or
     * translator4Subtitle exists.
     */
    public static final int translator10Description = R.string.translator10Description;
    public static final int translator10Subtitle = R.string.translator10Subtitle;
    public static final int translator10Title = R.string.translator10Title;
    public static final int translator11And12Description = R.string.translator11And12Description;
    public static final int translator11And12Title = R.string.translator11And12Title;
    public static final int translator11Subtitle = R.string.translator11Subtitle;
    public static final int translator12Subtitle = R.string.translator12Subtitle;
    public static final int translator13Description = R.string.translator13Description;
    public static final int translator13Subtitle = R.string.translator13Subtitle;
    public static final int translator13Title = R.string.translator13Title;
    /**
     * Digits sort before letters, so the translator10 through translator13 entries come ahead of
     * translator1Description.
     */
    public static final int translator1Description = R.string.translator1Description;
    public static final int translator1Subtitle = R.string.translator1Subtitle;
    public static final int translator1Title = R.string.translator1Title;
    public static final int translator2Description = R.string.translator2Description;
    public static final int translator2Subtitle = R.string.translator2Subtitle;
    public static final int translator2Title = R.string.translator2Title;
    public static final int translator3And4Subtitle = R.string.translator3And4Subtitle;
    public static final int translator3Description = R.string.translator3Description;
    public static final int translator3Title = R.string.translator3Title;
    public static final int translator4Description = R.string.translator4Description;
    public static final int translator4Title = R.string.translator4Title;
    public static final int translator5Description = R.string.translator5Description;
    public static final int translator5Subtitle = R.string.translator5Subtitle;
    public static final int translator5Title = R.string.translator5Title;
    public static final int translator6Description = R.string.translator6Description;
    public static final int translator6Subtitle = R.string.translator6Subtitle;
    public static final int translator6Title = R.string.translator6Title;
    public static final int translator7Description = R.string.translator7Description;
    public static final int translator7Subtitle = R.string.translator7Subtitle;
    public static final int translator7Title = R.string.translator7Title;
    public static final int translator8Description = R.string.translator8Description;
    public static final int translator8Subtitle = R.string.translator8Subtitle;
    public static final int translator8Title = R.string.translator8Title;
    public static final int translator9Description = R.string.translator9Description;
    public static final int translator9Subtitle = R.string.translator9Subtitle;
    public static final int translator9Title = R.string.translator9Title;
    /**
     * translatorsButtonAlt, translatorsButtonText and translatorsScreenTitle follow
     * translator9Title because the letter s sorts after every digit.
     */
    public static final int translatorsButtonAlt = R.string.translatorsButtonAlt;
    public static final int translatorsButtonText = R.string.translatorsButtonText;
    public static final int translatorsScreenTitle = R.string.translatorsScreenTitle;
    public static final int udpNotBoundText = R.string.udpNotBoundText;
    public static final int udpNotBoundTitle = R.string.udpNotBoundTitle;
    /**
     * The unit ids appear in name order, bytes, gigabytes, kilobytes, megabytes, which differs
     * from their order of size.
     */
    public static final int unitBytes = R.string.unitBytes;
    public static final int unitGigabytes = R.string.unitGigabytes;
    public static final int unitKilobytes = R.string.unitKilobytes;
    public static final int unitMegabytes = R.string.unitMegabytes;
    public static final int uploadedNotificationText = R.string.uploadedNotificationText;
    public static final int waitingNotificationText = R.string.waitingNotificationText;
    public static final int wifiNetworksTitle = R.string.wifiNetworksTitle;
}
