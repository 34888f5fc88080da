package com.gardavik;

import com.gardavik.cleardekho.R;

// View resource ids, named after their hexadecimal value.
public final class ViewIds {
  /**
   * Each name is the hex form of its value: 0x7F0A0000 is 2131361792, and adding 0x59 (89) gives
   * 2131361881. Every id here shares the high half 0x7F0A. Only the low 16 bits differ, so all
   * values lie between 2131361792 and 2131427327.
   */
  public static final int ID_7F0A0059 = 2131361881;

  /**
   * The suffixes are hex, so 0059 to 0060 is a jump of 7, not 1: 2131361881 becomes 2131361888.
   * Compare digits as hex when checking a name against its value.
   */
  public static final int ID_7F0A0060 = 2131361888;

  public static final int ID_7F0A0061 = 2131361889;

  public static final int ID_7F0A0062 = 2131361890;

  public static final int ID_7F0A0063 = 2131361891;

  public static final int ID_7F0A0064 = 2131361892;

  public static final int ID_7F0A0065 = 2131361893;

  /**
   * Letters are hex digits too. 0x7B is 123, so the value is 2131361792 + 123 = 2131361915.
   */
  public static final int ID_7F0A007B = 2131361915;

  public static final int ID_7F0A007E = 2131361918;

  public static final int ID_7F0A0080 = 2131361920;

  public static final int ID_7F0A0081 = 2131361921;

  public static final int ID_7F0A0082 = 2131361922;

  public static final int ID_7F0A0085 = 2131361925;

  public static final int ID_7F0A0086 = 2131361926;

  public static final int ID_7F0A0087 = 2131361927;

  public static final int ID_7F0A0090 = 2131361936;

  public static final int ID_7F0A00C5 = 2131361989;

  public static final int ID_7F0A00FC = 2131362044;

  public static final int ID_7F0A0106 = 2131362054;

  public static final int ID_7F0A0111 = 2131362065;

  public static final int ID_7F0A0112 = 2131362066;

  public static final int ID_7F0A0121 = 2131362081;

  public static final int ID_7F0A0122 = 2131362082;

  public static final int ID_7F0A0123 = 2131362083;

  public static final int ID_7F0A0124 = 2131362084;

  public static final int ID_7F0A017A = 2131362170;

  public static final int ID_7F0A017B = 2131362171;

  public static final int ID_7F0A017C = 2131362172;

  public static final int ID_7F0A017D = 2131362173;

  public static final int ID_7F0A017E = 2131362174;

  public static final int ID_7F0A0183 = 2131362179;

  public static final int ID_7F0A01C7 = 2131362247;

  public static final int ID_7F0A01E7 = 2131362279;

  public static final int ID_7F0A0248 = 2131362376;

  public static final int ID_7F0A0249 = 2131362377;

  public static final int ID_7F0A024D = 2131362381;

  public static final int ID_7F0A024E = 2131362382;

  public static final int ID_7F0A024F = 2131362383;

  public static final int ID_7F0A0250 = 2131362384;

  public static final int ID_7F0A0260 = 2131362400;

  public static final int ID_7F0A0261 = 2131362401;

  public static final int ID_7F0A0262 = 2131362402;

  public static final int ID_7F0A0263 = 2131362403;

  public static final int ID_7F0A0265 = 2131362405;

  public static final int ID_7F0A0266 = 2131362406;

  public static final int ID_7F0A029F = 2131362463;

  public static final int ID_7F0A02A4 = 2131362468;

  public static final int ID_7F0A02ED = 2131362541;

  public static final int ID_7F0A0300 = 2131362560;

  public static final int ID_7F0A0304 = 2131362564;

  public static final int ID_7F0A0306 = 2131362566;

  public static final int ID_7F0A0307 = 2131362567;

  public static final int ID_7F0A0308 = 2131362568;

  public static final int ID_7F0A030F = 2131362575;

  public static final int ID_7F0A0313 = 2131362579;

  public static final int ID_7F0A0314 = 2131362580;

  public static final int ID_7F0A0315 = 2131362581;

  public static final int ID_7F0A0322 = 2131362594;

  public static final int ID_7F0A0382 = 2131362690;

  public static final int ID_7F0A0384 = 2131362692;

  public static final int ID_7F0A0404 = 2131362820;

  public static final int ID_7F0A0405 = 2131362821;

  public static final int ID_7F0A0406 = 2131362822;

  public static final int ID_7F0A0407 = 2131362823;

  public static final int ID_7F0A0408 = 2131362824;

  public static final int ID_7F0A0409 = 2131362825;

  public static final int ID_7F0A040E = 2131362830;

  public static final int ID_7F0A0410 = 2131362832;

  public static final int ID_7F0A0437 = 2131362871;

  public static final int ID_7F0A044C = 2131362892;

  public static final int ID_7F0A044D = 2131362893;

  public static final int ID_7F0A04BA = 2131363002;

  public static final int ID_7F0A04BB = 2131363003;

  public static final int ID_7F0A04BC = 2131363004;

  public static final int ID_7F0A04EB = 2131363051;

  public static final int ID_7F0A04F7 = 2131363063;

  public static final int ID_7F0A04F8 = 2131363064;

  public static final int ID_7F0A04F9 = 2131363065;

  public static final int ID_7F0A04FA = 2131363066;

  public static final int ID_7F0A04FB = 2131363067;

  public static final int ID_7F0A04FC = 2131363068;

  public static final int ID_7F0A04FD = 2131363069;

  public static final int ID_7F0A04FE = 2131363070;

  public static final int ID_7F0A04FF = 2131363071;

  public static final int ID_7F0A0501 = 2131363073;

  public static final int ID_7F0A0502 = 2131363074;

  public static final int ID_7F0A052F = 2131363119;

  public static final int ID_7F0A054C = 2131363148;

  public static final int ID_7F0A055D = 2131363165;

  public static final int ID_7F0A055E = 2131363166;

  public static final int ID_7F0A056B = 2131363179;

  public static final int ID_7F0A0572 = 2131363186;

  public static final int ID_7F0A0573 = 2131363187;

  public static final int ID_7F0A0574 = 2131363188;

  public static final int ID_7F0A057E = 2131363198;

  public static final int ID_7F0A057F = 2131363199;

  public static final int ID_7F0A0580 = 2131363200;

  public static final int ID_7F0A0581 = 2131363201;

  public static final int ID_7F0A0582 = 2131363202;

  public static final int ID_7F0A0584 = 2131363204;

  public static final int ID_7F0A0588 = 2131363208;

  public static final int ID_7F0A058B = 2131363211;

  public static final int ID_7F0A058C = 2131363212;

  public static final int ID_7F0A058E = 2131363214;

  public static final int ID_7F0A0592 = 2131363218;

  public static final int ID_7F0A0594 = 2131363220;

  public static final int ID_7F0A0595 = 2131363221;

  public static final int ID_7F0A0597 = 2131363223;

  public static final int ID_7F0A0598 = 2131363224;

  public static final int ID_7F0A059A = 2131363226;

  public static final int ID_7F0A059B = 2131363227;

  public static final int ID_7F0A059D = 2131363229;

  public static final int ID_7F0A059E = 2131363230;

  public static final int ID_7F0A05A0 = 2131363232;

  public static final int ID_7F0A05A2 = 2131363234;

  public static final int ID_7F0A05A4 = 2131363236;

  public static final int ID_7F0A05A5 = 2131363237;

  public static final int ID_7F0A05A6 = 2131363238;

  public static final int ID_7F0A05A9 = 2131363241;

  public static final int ID_7F0A05AD = 2131363245;

  public static final int ID_7F0A05AE = 2131363246;

  public static final int ID_7F0A05B0 = 2131363248;

  public static final int ID_7F0A05B1 = 2131363249;

  public static final int ID_7F0A05B2 = 2131363250;

  public static final int ID_7F0A05B3 = 2131363251;

  public static final int ID_7F0A05B4 = 2131363252;

  public static final int ID_7F0A05B5 = 2131363253;

  public static final int ID_7F0A05B7 = 2131363255;

  public static final int ID_7F0A05B9 = 2131363257;

  public static final int ID_7F0A05BA = 2131363258;

  public static final int ID_7F0A05BC = 2131363260;

  public static final int ID_7F0A05BD = 2131363261;

  public static final int ID_7F0A05BE = 2131363262;

  public static final int ID_7F0A0639 = 2131363385;

  public static final int ID_7F0A0648 = 2131363400;

  public static final int ID_7F0A0671 = 2131363441;

  public static final int ID_7F0A0689 = 2131363465;

  public static final int ID_7F0A06DE = 2131363550;

  public static final int ID_7F0A0748 = 2131363656;

  public static final int ID_7F0A074C = 2131363660;

  public static final int ID_7F0A07A3 = 2131363747;

  /**
   * This is the largest id listed. Entries are kept in ascending order of value, and new ones
   * belong in that order. 0x07A5 is 1957, which gives 2131363749.
   */
  public static final int ID_7F0A07A5 = 2131363749;

  // Loans and advances: the list, schedule, trail and file chip rows.
  public static final int titleText = R.id.titleText;
  public static final int applyButton = R.id.applyButton;
  public static final int loanRecyclerView = R.id.loanRecyclerView;
  public static final int swipeRefresh = R.id.swipeRefresh;
  public static final int backButton = R.id.backButton;
  public static final int loanOnlyLayout = R.id.loanOnlyLayout;
  public static final int amountLabelText = R.id.amountLabelText;
  public static final int loanIdText = R.id.loanIdText;
  public static final int createdDateText = R.id.createdDateText;
  public static final int principalText = R.id.principalText;
  public static final int nameText = R.id.nameText;
  public static final int detailText = R.id.detailText;
  public static final int interestRateText = R.id.interestRateText;
  public static final int emiText = R.id.emiText;
  public static final int disbursedByText = R.id.disbursedByText;
  public static final int statusText = R.id.statusText;
  public static final int documentIcon = R.id.documentIcon;
  public static final int disbursedDateText = R.id.disbursedDateText;
  public static final int repaymentStartDateText = R.id.repaymentStartDateText;
  public static final int tvSerialNumber = R.id.tvSerialNumber;
  public static final int tvDate = R.id.tvDate;
  public static final int tvPrincipal = R.id.tvPrincipal;
  public static final int tvInterest = R.id.tvInterest;
  public static final int tvAmount = R.id.tvAmount;
  public static final int tvTotal = R.id.tvTotal;
  public static final int tvStatus = R.id.tvStatus;
  public static final int tvTrailSerialNumber = R.id.tvTrailSerialNumber;
  public static final int tvTrailAmount = R.id.tvTrailAmount;
  public static final int tvFileName = R.id.tvFileName;
  public static final int tvFileStatus = R.id.tvFileStatus;
  public static final int ivChipAction = R.id.ivChipAction;
  public static final int cellDayText = R.id.cellDayText;
  public static final int calCell = R.id.calCell;
  public static final int tv_updated_title = R.id.tv_updated_title;
  public static final int tv_status_title = R.id.tv_status_title;
  public static final int tv_checkout_pending = R.id.tv_checkout_pending;
  public static final int tvInDate = R.id.tvInDate;
  public static final int tvOutDate = R.id.tvOutDate;
  public static final int searchInput = com.gardavik.cleardekho.R.id.et_search_input;
  // Task management: the add-task steps, the time log sheet and the file rows.
  public static final int unitBasedProgressCheckBox = R.id.cbUnitBasedTaskProgress;
  public static final int workUnitInput = R.id.et_work_unit;
  public static final int workUnitInputLayout = R.id.til_work_unit;
  public static final int chipGroup = R.id.chip_group_tags;
  public static final int addIcon = R.id.iv_AddIcon;
  public static final int enterTag = R.id.et_EnterTag;
  public static final int deleteIcon = R.id.iv_delete_file;
  public static final int openFileText = R.id.tv_open_file;
  public static final int WORK_UNIT_LABEL = R.id.et_work_unit_label;
  public static final int WORK_UNIT_DONE_INPUT = R.id.et_work_unit_done;
  public static final int COMPLETED_LAYOUT = R.id.ll_completed;
  public static final int START_TIME_TEXT = R.id.tv_start_time;
  public static final int editIcon = R.id.iv_edit;
  public static final int layoutApproval = R.id.ll_approval;
  public static final int addFileButton = R.id.btn_upload_photo;
  public static final int viewFilesButton = R.id.btn_view_files;
  public static final int billActionIcon = R.id.iv_bill_action;
  public static final int fromDateText = R.id.tv_from_date;
  public static final int toDateText = R.id.tv_to_date;
  public static final int rateInput = R.id.et_rate;
  public static final int unitInput = R.id.et_unit;
  public static final int billableCheckBox = R.id.cb_billable;
  public static final int unitLabel = R.id.tv_unit_label;
  public static final int submitButton = R.id.btn_add_details;
  public static final int dashboardImage = R.id.iv_dashboard_image;
  public static final int dashboardTitle = R.id.tv_dashboard_title;
  public static final int dashboardDescription = R.id.tv_dashboard_description;
  public static final int row1Label = R.id.tv_row1_label;
  public static final int row1Value = R.id.tv_row1_value;
  public static final int row2Label = R.id.tv_row2_label;
  public static final int row2Value = R.id.tv_row2_value;
  public static final int row3Label = R.id.tv_row3_label;
  public static final int row3Value = R.id.tv_row3_value;
  public static final int swipeRefreshLayout = R.id.srl_holidays;
  public static final int recyclerView = R.id.rv_holidays;
}
