package app.common;

/**
 * Holds view ids as static int fields so other code can name them through this class. Being
 * abstract, it cannot be instantiated itself, though a subclass could be. No field reads another,
 * so the order of declarations carries no meaning.
 */
public abstract class ViewIds {
    /**
     * Each field in this group copies the R.id entry whose name follows the viewId prefix. If that
     * entry is renamed or removed, this file stops compiling, so a stale name shows up at build
     * time. Nothing here checks that two fields hold different values.
     */
    public static final int viewIdButton1 = R.id.button1;
    public static final int viewIdViewPager = R.id.viewPager;
    public static final int viewIdImageView = R.id.imageView;
    public static final int viewIdTextView1 = R.id.textView1;
    public static final int viewIdTextView2 = R.id.textView2;
    public static final int viewIdRatingBar2 = R.id.ratingBar2;
    public static final int viewIdButton2 = R.id.button2;
    public static final int viewIdTextCaption = R.id.textCaption;
    public static final int viewIdTextView3 = R.id.textView3;
    public static final int viewIdButton3 = R.id.button3;
    public static final int viewIdWrapTab = R.id.wrapTab;
    public static final int viewIdImageUser = R.id.imageUser;
    /**
     * viewIdButton and viewIdButton1 copy two separate R.id entries. Picking the wrong one still
     * compiles and only misbehaves at run time.
     */
    public static final int viewIdButton = R.id.button;
    public static final int viewIdProgressBar = R.id.progressBar;
    public static final int viewIdTextView4 = R.id.textView4;
    public static final int viewIdTextView5 = R.id.textView5;
    public static final int viewIdImageIpc = R.id.imageIpc;
    public static final int viewIdRemoteList = R.id.remoteList;
    public static final int viewIdEditFromDate = R.id.editFromDate;
    public static final int viewIdTextView6 = R.id.textView6;
    public static final int viewIdTextView7 = R.id.textView7;
    public static final int viewIdWrapWalletTab = R.id.wrapWalletTab;
    public static final int viewIdImageAction = R.id.imageAction;
    public static final int viewIdRemoteView = R.id.remoteView;
    /**
     * viewIdMyWebView, viewIdWebView and viewIdWebViewInclude copy three distinct entries.
     * Swapping one for another is not caught by the compiler.
     */
    public static final int viewIdMyWebView = R.id.myWebView;
    public static final int viewIdTextView26 = R.id.textView26;
    public static final int viewIdButton6 = R.id.button6;
    public static final int viewIdTextSelfNumber = R.id.textSelfNumber;
    public static final int viewIdTrackingCallList = R.id.trackingCallList;
    public static final int viewIdEditTo = R.id.editTo;
    public static final int viewIdTextView8 = R.id.textView8;
    public static final int viewIdTextView9 = R.id.textView9;
    public static final int viewIdImageCall = R.id.imageCall;
    public static final int viewIdActionWizard = R.id.actionWizard;
    public static final int viewIdTabFunds = R.id.tabFunds;
    public static final int viewIdEditTag = R.id.editTag;
    public static final int viewIdTextView10 = R.id.textView10;
    public static final int viewIdTextView11 = R.id.textView11;
    public static final int viewIdImageMessage = R.id.imageMessage;
    public static final int viewIdImageClearCalls = R.id.imageClearCalls;
    public static final int viewIdTabWallets = R.id.tabWallets;
    public static final int viewIdEditWifKey = R.id.editWifKey;
    public static final int viewIdTextView12 = R.id.textView12;
    public static final int viewIdTextView13 = R.id.textView13;
    public static final int viewIdImageRefresh = R.id.imageRefresh;
    public static final int viewIdDateTime = R.id.dateTime;
    public static final int viewIdTabReminder = R.id.tabReminder;
    public static final int viewIdEditReminder = R.id.editReminder;
    public static final int viewIdTextView14 = R.id.textView14;
    public static final int viewIdTextView15 = R.id.textView15;
    public static final int viewIdSwitchWifi = R.id.switchWifi;
    public static final int viewIdReminderList = R.id.reminderList;
    public static final int viewIdButtonTimeSet = R.id.buttonTimeSet;
    public static final int viewIdTabServices = R.id.tabServices;
    public static final int viewIdEditService = R.id.editService;
    public static final int viewIdTextView16 = R.id.textView16;
    public static final int viewIdTextView17 = R.id.textView17;
    public static final int viewIdImageService = R.id.imageService;
    public static final int viewIdDateTimeTime = R.id.dateTimeTime;
    public static final int viewIdTabFiat = R.id.tabFiat;
    public static final int viewIdEditFiat = R.id.editFiat;
    public static final int viewIdTextView18 = R.id.textView18;
    public static final int viewIdTextView19 = R.id.textView19;
    public static final int viewIdListSheet = R.id.listSheet;
    public static final int viewIdDateTimeDate = R.id.dateTimeDate;
    public static final int viewIdTabSheet = R.id.tabSheet;
    public static final int viewIdDateTimePicker = R.id.dateTimePicker;
    public static final int viewIdTextView20 = R.id.textView20;
    public static final int viewIdTextView21 = R.id.textView21;
    public static final int viewIdImageClearLogs = R.id.imageClearLogs;
    public static final int viewIdListLabel = R.id.listLabel;
    public static final int viewIdTabSync = R.id.tabSync;
    public static final int viewIdSpinnerApplication = R.id.spinnerApplication;
    public static final int viewIdTextView22 = R.id.textView22;
    public static final int viewIdTextView23 = R.id.textView23;
    public static final int viewIdImageClear = R.id.imageClear;
    public static final int viewIdTabIns = R.id.tabIns;
    public static final int viewIdSpinnerDataType = R.id.spinnerDataType;
    public static final int viewIdTextView24 = R.id.textView24;
    public static final int viewIdTextView25 = R.id.textView25;
    public static final int viewIdWrapSwitchPanelTab = R.id.wrapSwitchPanelTab;
    public static final int viewIdTabVertical = R.id.tabVertical;
    public static final int viewIdBaseView = R.id.baseView;
    public static final int viewIdTextView27 = R.id.textView27;
    public static final int viewIdEditFolder = R.id.editFolder;
    public static final int viewIdUserView = R.id.userView;
    public static final int viewIdSpinnerLanguage = R.id.spinnerLanguage;
    public static final int viewIdTextView28 = R.id.textView28;
    public static final int viewIdDisableCheckbox = R.id.disableCheckbox;
    public static final int viewIdImageBack = R.id.imageBack;
    public static final int viewIdRadioOn = R.id.radioOn;
    public static final int viewIdEditPath = R.id.editPath;
    public static final int viewIdTextView29 = R.id.textView29;
    public static final int viewIdRadioOff = R.id.radioOff;
    public static final int viewIdButtonChangePushService = R.id.buttonChangePushService;
    public static final int viewIdIpcView = R.id.ipcView;
    public static final int viewIdEditApplication = R.id.editApplication;
    public static final int viewIdTextView30 = R.id.textView30;
    public static final int viewIdImageWifi = R.id.imageWifi;
    public static final int viewIdEditProperties = R.id.editProperties;
    public static final int viewIdTextView31 = R.id.textView31;
    public static final int viewIdEditUserName = R.id.editUserName;
    public static final int viewIdWrapTabNoSwipe = R.id.wrapTabNoSwipe;
    public static final int viewIdLanguageView = R.id.languageView;
    public static final int viewIdEditPushService = R.id.editPushService;
    public static final int viewIdTextView32 = R.id.textView32;
    public static final int viewIdTextView33 = R.id.textView33;
    public static final int viewIdTextSeekBarValue = R.id.textSeekBarValue;
    public static final int viewIdInsView = R.id.insView;
    public static final int viewIdAntiNetworkView = R.id.antiNetworkView;
    public static final int viewIdTextView34 = R.id.textView34;
    public static final int viewIdEditNewPassword = R.id.editNewPassword;
    public static final int viewIdTrackListView = R.id.trackListView;
    public static final int viewIdIdContentView = R.id.idContentView;
    public static final int viewIdButtonView = R.id.buttonView;
    public static final int viewIdTextView35 = R.id.textView35;
    public static final int viewIdTextView36 = R.id.textView36;
    public static final int viewIdTrackEditView = R.id.trackEditView;
    public static final int viewIdIncludeMap = R.id.includeMap;
    public static final int viewIdFeedButtonView = R.id.feedButtonView;
    public static final int viewIdTextView37 = R.id.textView37;
    public static final int viewIdListViewSelect = R.id.listViewSelect;
    public static final int viewIdActionList = R.id.actionList;
    /**
     * viewIdImage and viewIdImageView are separate entries, as are viewIdInnerImage and
     * viewIdInnerView further down. A mix-up compiles without complaint.
     */
    public static final int viewIdImage = R.id.image;
    public static final int viewIdGraphicView = R.id.graphicView;
    public static final int viewIdTextView38 = R.id.textView38;
    public static final int viewIdTextView39 = R.id.textView39;
    public static final int viewIdTrackTitleView = R.id.trackTitleView;
    public static final int viewIdPassportView = R.id.passportView;
    public static final int viewIdEditLanguage = R.id.editLanguage;
    public static final int viewIdTextView40 = R.id.textView40;
    public static final int viewIdTextView41 = R.id.textView41;
    public static final int viewIdTrackInfoView = R.id.trackInfoView;
    public static final int viewIdLevelView = R.id.levelView;
    public static final int viewIdNativeView = R.id.nativeView;
    public static final int viewIdTextView42 = R.id.textView42;
    public static final int viewIdLabelText = R.id.labelText;
    public static final int viewIdThumbView = R.id.thumbView;
    public static final int viewIdTopView = R.id.topView;
    public static final int viewIdRelativeWallet = R.id.relativeWallet;
    public static final int viewIdTextView45 = R.id.textView45;
    public static final int viewIdWebView = R.id.webView;
    public static final int viewIdWebViewInclude = R.id.webViewInclude;
    public static final int viewIdLeftView = R.id.leftView;
    public static final int viewIdInnerView = R.id.innerView;

    public static final int viewIdHistoryView = R.id.historyView;
    public static final int viewIdLinearBottom = R.id.linearBottom;
    public static final int viewIdRecyclerView = R.id.recyclerView;
    public static final int viewIdInnerImage = R.id.innerImage;
    public static final int viewIdRightView = R.id.rightView;
    public static final int viewIdMessageView = R.id.messageView;

    public static final int viewIdImageAdd = R.id.imageAdd;

    /**
     * From here on the values are int literals, not R.id references, and no compile check ties
     * them to any entry. A static final int set from a literal is a compile-time constant. Java
     * copies it into every class that reads it, so an edit takes effect only where callers are
     * recompiled. It can also serve as a switch case label.
     */
    public static final int viewId2131361948 = 2131361948;
    /**
     * Each name repeats its own value digit for digit. If a value is edited, change the name with
     * it, or the name will state a number the field no longer holds.
     */
    public static final int viewId2131362353 = 2131362353;
    public static final int viewId2131362542 = 2131362542;
    public static final int viewId2131362354 = 2131362354;
    public static final int viewId2131362544 = 2131362544;
    public static final int viewId2131362170 = 2131362170;
    public static final int viewId2131362355 = 2131362355;
    public static final int viewId2131362545 = 2131362545;
    public static final int viewId2131362172 = 2131362172;
    public static final int viewId2131362356 = 2131362356;
    public static final int viewId2131362549 = 2131362549;
    public static final int viewId2131362175 = 2131362175;
    public static final int viewId2131362357 = 2131362357;
    public static final int viewId2131362550 = 2131362550;
    public static final int viewId2131362359 = 2131362359;
    public static final int viewId2131362551 = 2131362551;
    public static final int viewId2131362202 = 2131362202;
    public static final int viewId2131362360 = 2131362360;
    public static final int viewId2131362553 = 2131362553;
    public static final int viewId2131362203 = 2131362203;
    public static final int viewId2131362361 = 2131362361;
    public static final int viewId2131362554 = 2131362554;
    public static final int viewId2131362205 = 2131362205;
    public static final int viewId2131362367 = 2131362367;
    public static final int viewId2131362558 = 2131362558;
    public static final int viewId2131362023 = 2131362023;
    public static final int viewId2131362206 = 2131362206;
    public static final int viewId2131362371 = 2131362371;
    public static final int viewId2131362025 = 2131362025;
    public static final int viewId2131362207 = 2131362207;
    public static final int viewId2131362372 = 2131362372;
    public static final int viewId2131362027 = 2131362027;
    public static final int viewId2131362208 = 2131362208;
    public static final int viewId2131362373 = 2131362373;
    public static final int viewId2131362028 = 2131362028;
    public static final int viewId2131362209 = 2131362209;
    public static final int viewId2131362380 = 2131362380;
    public static final int viewId2131362029 = 2131362029;
    public static final int viewId2131362212 = 2131362212;
    public static final int viewId2131362381 = 2131362381;
    public static final int viewId2131362036 = 2131362036;
    public static final int viewId2131362221 = 2131362221;
    public static final int viewId2131362382 = 2131362382;
    public static final int viewId2131362038 = 2131362038;
    public static final int viewId2131362247 = 2131362247;
    public static final int viewId2131362390 = 2131362390;
    public static final int viewId2131362039 = 2131362039;
    public static final int viewId2131362248 = 2131362248;
    public static final int viewId2131362402 = 2131362402;
    public static final int viewId2131362040 = 2131362040;
    public static final int viewId2131362249 = 2131362249;
    public static final int viewId2131362403 = 2131362403;
    public static final int viewId2131362049 = 2131362049;
    public static final int viewId2131362250 = 2131362250;
    public static final int viewId2131362410 = 2131362410;
    public static final int viewId2131362050 = 2131362050;
    public static final int viewId2131362251 = 2131362251;
    public static final int viewId2131362411 = 2131362411;
    public static final int viewId2131362057 = 2131362057;
    public static final int viewId2131362252 = 2131362252;
    public static final int viewId2131362412 = 2131362412;
    public static final int viewId2131362064 = 2131362064;
    public static final int viewId2131362253 = 2131362253;
    public static final int viewId2131362415 = 2131362415;
    public static final int viewId2131362417 = 2131362417;
    public static final int viewId2131362418 = 2131362418;
}
