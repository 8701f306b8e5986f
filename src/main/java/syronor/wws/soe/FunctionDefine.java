/*
 * Gives each named script function its own integer code, so other code can pick a function by
 * number, for example as a switch case label. Every field is implicitly public, static and final,
 * and each is a compile-time constant, so the interface holds no mutable state and no call order
 * applies. Codes fall into families by their upper hex digits, such as talk, object motion,
 * camera, party, game flow, map, sound and image. Variants of one name sit on neighbouring low
 * digits. The one rule to keep is that every code stays distinct, and it holds for all values
 * listed here.
 */
package syronor.wws.soe;

/**
 * Java inlines these constants into any class that reads them at compile time, so changing a value
 * only takes effect in callers that are recompiled. Implementing classes can also use the names
 * unqualified.
 */
public interface FunctionDefine {
	/**
	 * Zero is a real code here, assigned to PCEventMode. A zero read as a function number
	 * therefore selects that function and cannot mean that no function was given.
	 */
	public static final int VM_FUNC_NoEventMode_1 = 0x0001;         // No Event Mode
	public static final int VM_FUNC_PCEventMode_1 = 0x0000;         // PC Event Mode
	public static final int VM_FUNC_Reset_0 = 0x0002;         // reset
	/**
	 * Names that differ only in their trailing suffix get neighbouring codes in the same row. For
	 * example, Wait_0, Wait_1 and Wait_2 are 0x0010, 0x0011 and 0x0012.
	 */
	public static final int VM_FUNC_Wait_0 = 0x0010;         // wait
	public static final int VM_FUNC_Wait_1 = 0x0011;
	public static final int VM_FUNC_Wait_2 = 0x0012;
	
	/**
	 * The timer pair occupies 0x002x. Flags take 0x003x and globals take 0x004x, with each set and
	 * get pair on adjacent low digits.
	 */
	public static final int VM_FUNC_TimerSet_2 = 0x0020;					// Timer Set
	public static final int VM_FUNC_TimerStop_0 = 0x0021;					// Timer Stop
	
	public static final int VM_FUNC_FlagOn_1 = 0x0030;				// FlagOn
	public static final int VM_FUNC_FlagOff_1 = 0x0031;         	// FlagOff
	public static final int VM_FUNC_FlagSet_2 = 0x0032;         	// FlagSet
	public static final int VM_FUNC_FlagGet_1 = 0x0033;         	// FlagGet
	public static final int VM_FUNC_GlobalSet_2 = 0x0040;         // Global Set
	public static final int VM_FUNC_GlobalGet_1 = 0x0041;         // Global Get
	
	/**
	 * ClearFlag is 0x0070, although it is declared ahead of the 0x005x and 0x006x entries.
	 * Declaration order has no effect on values, so check every listed code before picking a new
	 * one.
	 */
	public static final int VM_FUNC_ClearFlag_0 = 0x0070;					// ClearFlag
	public static final int VM_FUNC_This_0 = 0x0050;					// This
	public static final int VM_FUNC_Actor_0 = 0x0051;				// Actor
	public static final int VM_FUNC_ScreenWidth_0 = 0x0060;					// ScreenWidth
	public static final int VM_FUNC_ScreenHeight_0 = 0x0061;				// ScreenHeight
	public static final int VM_FUNC_DispCX_0 = 0x0062;				// DispCX
	public static final int VM_FUNC_DispCY_0 = 0x0063;			// DispCY
	
	/**
	 * The talk family spans 0x0100 to 0x01A1, and the second hex digit splits it into subgroups.
	 * For example, 0x011x is Face, 0x012x is Name, 0x013x is speed, 0x014x is frame, 0x015x is
	 * line, 0x016x is def and clear, 0x017x is the frame readers and 0x01Ax is emote.
	 */
	public static final int VM_FUNC_Talk_V = 0x0100;					// Talk
	public static final int VM_FUNC_TalkPos_1 = 0x0101;				// Talk Pos
	public static final int VM_FUNC_TalkPos_2 = 0x0102;
	public static final int VM_FUNC_TalkSpeed_1 = 0x0130;         // Talk Speed
	public static final int VM_FUNC_TalkFrame_1 = 0x0140;        //  Talk Frame
	public static final int VM_FUNC_TalkFramePos_1 = 0x0141;        // Talk FramePos
	public static final int VM_FUNC_TalkFrameBalloon_1 = 0x0142;        //  Talk FrameBalloon
	public static final int VM_FUNC_TalkLine_1 = 0x0151;        // Talk Line
	public static final int VM_FUNC_TalkLineSpace_1 = 0x0152;      /// Talk LineSpace
	/**
	 * Name_1 is 0x0120 and Name_0 is 0x0121, so the low digit does not follow the suffix. A code
	 * cannot be computed from the name and must always be looked up here.
	 */
	public static final int VM_FUNC_Name_1 = 0x0120;               // Name
	public static final int VM_FUNC_Name_0 = 0x0121;
	public static final int VM_FUNC_Face_1 = 0x0110;               // Face
	public static final int VM_FUNC_Face_2 = 0x0111;
	public static final int VM_FUNC_Face_3 = 0x0112;
	public static final int VM_FUNC_Face_0 = 0x0113;
	public static final int VM_FUNC_TalkFrameX_0 = 0x0170;          // Talk FrameX
	public static final int VM_FUNC_TalkFrameY_0 = 0x0171;          // Talk FrameY
	public static final int VM_FUNC_TalkFrameW_0 = 0x0172;          // Talk FrameW
	public static final int VM_FUNC_TalkFrameH_0 = 0x0173;          // Talk FrameH
	public static final int VM_FUNC_TalkShowAll_0 = 0x0180;          // Talk ShowAll
	public static final int VM_FUNC_TalkDef_0 = 0x0160;          // Talk Def
	public static final int VM_FUNC_TalkClr_0 = 0x0161;
	public static final int VM_FUNC_TalkAutoClr_1 = 0x0162;
	/**
	 * EmoteClr_0 takes 0x01A1 and Emote_2 takes 0x01A0, the lower value, even though EmoteClr is
	 * declared first.
	 */
	public static final int VM_FUNC_EmoteClr_0 = 0x01A1;
	public static final int VM_FUNC_Emote_2 = 0x01A0;
	
	/**
	 * Object codes fill 0x0200 to 0x0363. Position and direction take 0x020x to 0x021x, movement
	 * takes 0x022x, stopping takes 0x023x, animation takes 0x024x and display type takes 0x0250.
	 * Readers take 0x026x to 0x029x.
	 */
	public static final int VM_FUNC_Pos_3 = 0x0200;
	public static final int VM_FUNC_Pos_4 = 0x0201;
	public static final int VM_FUNC_Dir_2 = 0x0210;
	public static final int VM_FUNC_Look_2 = 0x0211;
	public static final int VM_FUNC_LookAll_V = 0x0212;
	public static final int VM_FUNC_LookAllPC_V = 0x0213;
	public static final int VM_FUNC_Move_2 = 0x0220;
	public static final int VM_FUNC_Move_3 = 0x0221;
	public static final int VM_FUNC_MoveAdd_3 = 0x0222;
	public static final int VM_FUNC_MoveSpeed_2 = 0x0223;
	public static final int VM_FUNC_MoveType_3 = 0x0224;
	public static final int VM_FUNC_MoveGroup_V = 0x0225;
	public static final int VM_FUNC_MoveGroupDir_V = 0x0226;
	public static final int VM_FUNC_MoveGroupObj_V = 0x0227;
	public static final int VM_FUNC_Stop_1 = 0x0230;
	public static final int VM_FUNC_StopAll_V = 0x0231;
	public static final int VM_FUNC_GetMoveX_1 = 0x0270;
	public static final int VM_FUNC_GetMoveY_1 = 0x0271;
	public static final int VM_FUNC_GetMoveSpeed_1 = 0x0272;
	
	public static final int VM_FUNC_Anim_2 = 0x0240;
	public static final int VM_FUNC_AnimLoop_2 = 0x0241;
	public static final int VM_FUNC_AnimEx_2 = 0x0242;
	public static final int VM_FUNC_AnimFrame_3 = 0x0243;
	public static final int VM_FUNC_AnimSpeed_2 = 0x0244;
	public static final int VM_FUNC_AnimStop_1 = 0x0245;
	
	public static final int VM_FUNC_DispType_3 = 0x0250;
	public static final int VM_FUNC_GetX_1 = 0x0260;
	public static final int VM_FUNC_GetY_1 = 0x0261;
	public static final int VM_FUNC_GetZ_1 = 0x0262;
	public static final int VM_FUNC_GetDir_1 = 0x0263;
	public static final int VM_FUNC_GetAnim_1 = 0x0280;
	public static final int VM_FUNC_GetAnimSpeed_1 = 0x0281;
	public static final int VM_FUNC_GetDispType_1 = 0x0290;
	public static final int VM_FUNC_GetDispNo_1 = 0x0291;
	/**
	 * FixedAnim and FixedFrame are 0x0350 and 0x0351, although they are declared among the 0x02xx
	 * readers. The 0x03xx block continues with enable, disable, show and hide at 0x030x to 0x033x,
	 * and with the inner flag group at 0x036x.
	 */
	public static final int VM_FUNC_FixedAnim_2 = 0x0350;
	public static final int VM_FUNC_FixedFrame_2 = 0x0351;
	public static final int VM_FUNC_Enable_1 = 0x0300;
	public static final int VM_FUNC_Enable_2 = 0x0301;
	public static final int VM_FUNC_EnableAll_V = 0x0302;
	public static final int VM_FUNC_Disable_1 = 0x0310;
	public static final int VM_FUNC_DisableAll_V = 0x0311;
	public static final int VM_FUNC_Hide_1 = 0x0330;
	public static final int VM_FUNC_HideAll_V = 0x0331;
	public static final int VM_FUNC_Show_1 = 0x0320;
	public static final int VM_FUNC_Show_2 = 0x0321;
	public static final int VM_FUNC_ShowAll_V = 0x0322;
	public static final int VM_FUNC_InnerFlagOn_2 = 0x0360;
	public static final int VM_FUNC_InnerFlagOff_2 = 0x0361;
	public static final int VM_FUNC_InnerFlagSet_3 = 0x0362;
	public static final int VM_FUNC_InnerFlagGet_2 = 0x0363;
	
	/**
	 * Camera codes use 0x04xx, with the second digit giving the subgroup. For example, 0x040x is
	 * position, 0x041x is move, 0x0420 is lock, 0x0430 is speed, 0x0440 is stop, 0x045x is focus,
	 * 0x0460 is def and 0x047x is the position readers.
	 */
	public static final int VM_FUNC_CamPos_1 = 0x0400;							/// camera
	public static final int VM_FUNC_CamPos_2 = 0x0401;
	public static final int VM_FUNC_CamSpeed_1 = 0x0430;
	public static final int VM_FUNC_CamFocus_1 = 0x0450;
	public static final int VM_FUNC_CamFocus_2 = 0x0451;
	public static final int VM_FUNC_CamLock_1 = 0x0420;
	public static final int VM_FUNC_CamStop_0 = 0x0440;
	public static final int VM_FUNC_CamMove_1 = 0x0410;
	public static final int VM_FUNC_CamMove_2 = 0x0411;
	public static final int VM_FUNC_CamMoveDir_1 = 0x0412;
	public static final int VM_FUNC_CamMoveAdd_2 = 0x0413;
	
	public static final int VM_FUNC_CamDef_0 = 0x0460;
	public static final int VM_FUNC_CamX_0 = 0x0470;
	public static final int VM_FUNC_CamY_0 = 0x0471;
	public static final int VM_FUNC_CamMoveX_0 = 0x0472;
	public static final int VM_FUNC_CamMoveY_0 = 0x0473;
	
	/**
	 * Screen effects use 0x05xx: fade out is 0x050x and fade in is 0x051x. Effect takes 0x052x,
	 * which is below Flash at 0x0530 and Vibration at 0x0540, even though Effect is declared after
	 * them.
	 */
	public static final int VM_FUNC_FadeOut_0 = 0x0500;         ///fade
	public static final int VM_FUNC_FadeOut_1 = 0x0501;
	public static final int VM_FUNC_FadeOut_2 = 0x0502;
	public static final int VM_FUNC_FadeIn_0 = 0x0510;
	public static final int VM_FUNC_FadeIn_1 = 0x0511;
	public static final int VM_FUNC_FadeIn_2 = 0x0512;
	public static final int VM_FUNC_Flash_3 = 0x0530;
	public static final int VM_FUNC_Vibration_2 = 0x0540;       /// effect
	public static final int VM_FUNC_Effect_2 = 0x0520;
	public static final int VM_FUNC_Effect_3 = 0x0521;
	
	/**
	 * Item, gold and text display take 0x055x. Screen fills take 0x056x, just above them.
	 */
	public static final int VM_FUNC_DispItem_2 = 0x0550;        /// Item
	public static final int VM_FUNC_DispGold_1 = 0x0551;
	public static final int VM_FUNC_DispText_1 = 0x0552;
	
	public static final int VM_FUNC_FillScreen_2 = 0x0560;        /// Screen
	public static final int VM_FUNC_BlackScreen_1 = 0x0561;
	public static final int VM_FUNC_WhiteScreen_1 = 0x0562;
	
	public static final int VM_FUNC_StaffRollInit_1 = 0x0580;        /// StaffRoll
	public static final int VM_FUNC_StaffRollAdd_1 = 0x0581;
	public static final int VM_FUNC_StaffRollSpace_1 = 0x0582;
	public static final int VM_FUNC_StaffRollClr_0 = 0x0583;
	
	/**
	 * The text group takes 0x0570 to 0x0577, between the screen fills at 0x056x and the staff roll
	 * at 0x058x, even though it is declared after the staff roll.
	 */
	public static final int VM_FUNC_TextAdd_0 = 0x0570;        /// TextNum
	public static final int VM_FUNC_TextDel_1 = 0x0571;
	public static final int VM_FUNC_TextSet_2 = 0x0572;
	public static final int VM_FUNC_TextSize_2 = 0x0573;
	public static final int VM_FUNC_TextColor_2 = 0x0574;
	public static final int VM_FUNC_TextShow_2 = 0x0575;
	public static final int VM_FUNC_TextPos_3 = 0x0576;
	public static final int VM_FUNC_TextMove_3 = 0x0577;
	
	/**
	 * Prompts and random numbers share 0x06xx. YesNo takes 0x060x, Select takes 0x061x and Rand
	 * takes 0x062x, so Rand has the highest codes although it is declared first.
	 */
	public static final int VM_FUNC_Rand_0 = 0x0620;        /// Rand
	public static final int VM_FUNC_Rand_1 = 0x0621;
	public static final int VM_FUNC_RandSeed_1 = 0x0622;
	
	public static final int VM_FUNC_YesNo_0 = 0x0600;        /// YesNo
	public static final int VM_FUNC_YesNo_1 = 0x0601;
	public static final int VM_FUNC_YesNo_2 = 0x0602;
	public static final int VM_FUNC_YesNoSel_1 = 0x0603;
	public static final int VM_FUNC_YesNoRet_0 = 0x0604;
	public static final int VM_FUNC_YesNoPos_4 = 0x0605;
	
	public static final int VM_FUNC_SelectInit_0 = 0x0610;        /// Select
	public static final int VM_FUNC_SelectAdd_2 = 0x0611;
	public static final int VM_FUNC_SelectSel_1 = 0x0612;
	public static final int VM_FUNC_SelectCancel_1 = 0x0613;
	public static final int VM_FUNC_SelectStart_0 = 0x0614;
	public static final int VM_FUNC_SelectRet_0 = 0x0615;
	public static final int VM_FUNC_SelectPos_4 = 0x0616;
	
	/**
	 * Item codes run from 0x08A0 to 0x08A7, and ItemAdd and ItemSub continue the same row after
	 * the count readers rather than starting a new one.
	 */
	public static final int VM_FUNC_ItemCount_1 = 0x08A0;        /// ItemCount
	public static final int VM_FUNC_ItemEquipCount_1 = 0x08A1;
	public static final int VM_FUNC_ItemAllCount_1 = 0x08A2;
	public static final int VM_FUNC_ItemAdd_1 = 0x08A3;        	/// ItemAdd
	public static final int VM_FUNC_ItemAdd_2 = 0x08A4;
	public static final int VM_FUNC_ItemAdd_3 = 0x08A5;
	public static final int VM_FUNC_ItemSub_1 = 0x08A6;        	/// ItemSub
	public static final int VM_FUNC_ItemSub_2 = 0x08A7;
	
	/**
	 * GoldGet_0 is 0x0891 and GoldSet_1 is 0x0890, another case where declaration order and suffix
	 * do not predict the code.
	 */
	public static final int VM_FUNC_GoldGet_0 = 0x0891;        /// GoldGet
	public static final int VM_FUNC_GoldSet_1 = 0x0890;        /// GoldSet
	public static final int VM_FUNC_GoldAdd_1 = 0x0892;        /// GoldAdd
	public static final int VM_FUNC_GoldSub_1 = 0x0893;        /// GoldSub
	
	/**
	 * Shop codes take 0x090x and the gold display takes 0x091x. PCNameInput_1, declared further
	 * down, takes 0x0922 in this same 0x09xx range.
	 */
	public static final int VM_FUNC_ShopInit_1 = 0x0900;        /// Shop Init
	public static final int VM_FUNC_ShopAdd_1 = 0x0901;        /// Shop Add
	public static final int VM_FUNC_ShopBuy_0 = 0x0902;        /// Shop Buy
	public static final int VM_FUNC_ShopSell_0 = 0x0903;        /// Shop Sell
	public static final int VM_FUNC_ShopCraft_0 = 0x0904;        /// Shop Craft
	public static final int VM_FUNC_ShopType_0 = 0x0905;        /// Shop Type
	
	public static final int VM_FUNC_GoldShow_0 = 0x0910;        /// Gold Show
	public static final int VM_FUNC_GoldShow_1 = 0x0911;        /// Gold Show
	public static final int VM_FUNC_GoldHide_0 = 0x0912;        /// Gold Hide
	
	/**
	 * PC codes share 0x08xx, with the second digit giving the group. For example, 0x080x is
	 * enable, 0x081x is exp enable, 0x082x is name, 0x083x is illust, 0x084x is level, 0x085x is
	 * exp values, 0x086x is status and BP, 0x087x is equip and 0x088x is TP.
	 */
	public static final int VM_FUNC_PCExpEnable_1 = 0x0810;        /// PCExp
	public static final int VM_FUNC_PCExpEnable_2 = 0x0811;        /// PCExp
	public static final int VM_FUNC_PCExpDisable_1 = 0x0812;
	public static final int VM_FUNC_PCExpSet_2 = 0x0850;
	public static final int VM_FUNC_PCExpAdd_2 = 0x0851;
	public static final int VM_FUNC_PCExpGet_1 = 0x0852;
	public static final int VM_FUNC_PCLvSet_2 = 0x0840;
	public static final int VM_FUNC_PCLvGet_1 = 0x0841;
	
	/**
	 * Party codes take 0x08D0 to 0x08D4. This places them above the item row at 0x08Ax and the
	 * camp and aircraft rows at 0x08Bx and 0x08Cx within the same 0x08xx block.
	 */
	public static final int VM_FUNC_PartyAdd_1 = 0x08D0;        /// party
	public static final int VM_FUNC_PartyDel_1 = 0x08D1;        /// party
	public static final int VM_FUNC_PartyGet_1 = 0x08D2;        /// party
	public static final int VM_FUNC_PartyReset_0 = 0x08D3;
	public static final int VM_FUNC_PartyMenu_1 = 0x08D4;
	
	public static final int VM_FUNC_PCEnable_1 = 0x0800;        /// pc
	public static final int VM_FUNC_PCEnable_2 = 0x0801;        /// pc
	public static final int VM_FUNC_PCDisable_1 = 0x0802;        /// pc
	public static final int VM_FUNC_PCTPSet_3 = 0x0880;        /// PCTP
	public static final int VM_FUNC_PCTPGet_2 = 0x0881;
	public static final int VM_FUNC_PCNameInput_1 = 0x0922;        /// Name Input
	public static final int VM_FUNC_PCIllustSet_2 = 0x0830;        /// Illust Set
	public static final int VM_FUNC_PCIllustGet_1 = 0x0831;        /// Illust Get
	public static final int VM_FUNC_PCBPSet_2 = 0x0861;        /// BPSet
	public static final int VM_FUNC_PCEquipSet_3 = 0x0870;        /// PCEquip
	public static final int VM_FUNC_PCEquipGet_2 = 0x0871;
	public static final int VM_FUNC_PCNameSet_2 = 0x0820;        /// pc Name Set
	public static final int VM_FUNC_PCNameGet_2 = 0x0821;        /// pc Name Get
	public static final int VM_FUNC_PCEquipSave_2 = 0x0872;        /// PC Equip Save
	public static final int VM_FUNC_PCEquipLoad_2 = 0x0873;        /// PC Equip Load
	public static final int VM_FUNC_PCStatusGet_2 = 0x0860;        /// PC Status Get
	
	/**
	 * Map codes use 0x0Bxx. MapNo_0 is 0x0B50, which is below MapMax_0 at 0x0B51 even though it is
	 * declared after it.
	 */
	public static final int VM_FUNC_MapMax_0 = 0x0B51;        /// Map Max
	public static final int VM_FUNC_MapNo_0 = 0x0B50;
	public static final int VM_FUNC_MapNoIndex_1 = 0x0B52;
	public static final int VM_FUNC_MapNextSet_1 = 0x0B80;        /// Mapp Next Set
	public static final int VM_FUNC_MapNextGet_0 = 0x0B81;        /// Mapp Next Get
	public static final int VM_FUNC_MapFlagSet_3 = 0x0B70;        /// map Flag
	public static final int VM_FUNC_MapFlagGet_2 = 0x0B71;
	public static final int VM_FUNC_MapBGMSet_2 = 0x0B60;        /// Map BGM
	public static final int VM_FUNC_MapBGMGet_1 = 0x0B61;
	
	/**
	 * Tile, hit, layer and plane fill 0x0B0x to 0x0B3x in that ascending order, the reverse of
	 * their declaration. LayerHide_2 takes 0x0B22, above both LayerShow codes.
	 */
	public static final int VM_FUNC_PlaneShow_1 = 0x0B30;        /// plane
	public static final int VM_FUNC_PlaneShow_2 = 0x0B31;
	public static final int VM_FUNC_PlaneHide_1 = 0x0B32;
	public static final int VM_FUNC_PlaneOverlay_3 = 0x0B33;
	public static final int VM_FUNC_LayerHide_2 = 0x0B22;        /// layer
	public static final int VM_FUNC_LayerShow_2 = 0x0B20;
	public static final int VM_FUNC_LayerShow_3 = 0x0B21;
	public static final int VM_FUNC_HitSet_4 = 0x0B10;        /// hit
	public static final int VM_FUNC_HitGet_3 = 0x0B11;
	public static final int VM_FUNC_TileSet_4 = 0x0B00;        /// Tile
	public static final int VM_FUNC_TileSet_5 = 0x0B01;
	public static final int VM_FUNC_TileGet_3 = 0x0B02;
	public static final int VM_FUNC_TileGet_4 = 0x0B03;
	
	public static final int VM_FUNC_MapNameDisp_1 = 0x0B90;        /// map name disp
	
	/**
	 * Game flow shares 0x07xx. Map move takes 0x070x, battle takes 0x071x to 0x073x, clear takes
	 * 0x0740, over takes 0x0750 and collections take 0x076x. AutoSave, declared near the end,
	 * takes 0x0772 and 0x0773.
	 */
	public static final int VM_FUNC_MapMoveSet_5 = 0x0700;        /// MapMove Set
	public static final int VM_FUNC_MapMoveIsBGMChg_0 = 0x0701;
	public static final int VM_FUNC_MapMoveExec_0 = 0x0702;
	
	public static final int VM_FUNC_GameClear_0 = 0x0740;        /// Game Clear
	public static final int VM_FUNC_GameOver_0 = 0x0750;        /// Game Over
	public static final int VM_FUNC_CollectItem_0 = 0x0760;        /// Item Collection
	public static final int VM_FUNC_CollectItemCheck_0 = 0x0761;
	public static final int VM_FUNC_CollectEnemy_0 = 0x0762;        /// Monster Collection
	public static final int VM_FUNC_CollectEnemyCheck_0 = 0x0763;
	public static final int VM_FUNC_CollectEnemyWeakCheck_0 = 0x0764;
	public static final int VM_FUNC_CollectEnemyDropCheck_0 = 0x0765;
	
	/**
	 * Battle codes split by stage: BattleInit is 0x0710, adding and configuring take 0x0720 to
	 * 0x0728, and start, result and turn take 0x0730 to 0x0732.
	 */
	public static final int VM_FUNC_BattleInit_0 = 0x0710;        /// Battle Init
	public static final int VM_FUNC_BattleAdd_1 = 0x0720;        /// Battle Add
	public static final int VM_FUNC_BattleAdd_3 = 0x0721;        /// Battle Add
	public static final int VM_FUNC_BattleBG_2 = 0x0722;        /// Battle BG
	public static final int VM_FUNC_BattleBGM_1 = 0x0723;        /// Battle BGM
	public static final int VM_FUNC_BattleEscape_1 = 0x0724;        /// Battle Escape
	public static final int VM_FUNC_BattleToTitle_1 = 0x0725;        /// Battle to Title
	public static final int VM_FUNC_BattleWinJingle_1 = 0x0726;        /// Battle Win Jingle
	public static final int VM_FUNC_BattleBGMFadeEnd_1 = 0x0727;        /// Battle BGM Fade End
	public static final int VM_FUNC_BattleType_1 = 0x0728;        /// Battle Type
	public static final int VM_FUNC_BattleStart_0 = 0x0730;        /// Battle Start
	public static final int VM_FUNC_BattleResult_0 = 0x0731;        /// Battle Result
	public static final int VM_FUNC_BattleTurn_0 = 0x0732;        /// Battle Turn
	
	/**
	 * Image codes use 0x0Dxx. Loading takes 0x0D0x and 0x0D1x, display takes 0x0D2x, mode takes
	 * 0x0D30 and size takes 0x0D4x. ImageDisp_3 at 0x0D20 and ImageDisp_4 at 0x0D28 are not
	 * adjacent, unlike most suffix variants.
	 */
	public static final int VM_FUNC_ImageLoad_1 = 0x0D00;        //// Image Load
	public static final int VM_FUNC_ImageUnLoad_1 = 0x0D01;        //// Image Unload
	public static final int VM_FUNC_ImageLoadSet_1 = 0x0D10;        //// Image Load Set
	public static final int VM_FUNC_ImageAreaLoadSet_1 = 0x0D11;        //// Image Area Load Set
	public static final int VM_FUNC_IllustLoadSet_1 = 0x0D12;        //// Illust Load Set
	public static final int VM_FUNC_ImageDisp_3 = 0x0D20;        //// Image Disp
	public static final int VM_FUNC_ImageAreaDisp_3 = 0x0D21;      //// Image Area Disp
	public static final int VM_FUNC_IllustDisp_3 = 0x0D22;      //// Illust Disp
	public static final int VM_FUNC_ImageDisp_4 = 0x0D28;      //// Image Disp
	public static final int VM_FUNC_ImageMode_1 = 0x0D30;      //// Image Mode
	public static final int VM_FUNC_ImageWidth_1 = 0x0D40;        //// Image Width
	public static final int VM_FUNC_ImageHeight_1 = 0x0D41;        //// Image Height
	
	/**
	 * Sound uses 0x0Axx. BGM control takes 0x0A0x, loading takes 0x0A2x with BGMLoad_1 at 0x0A20
	 * below BGMLoad_0 at 0x0A21, the flag takes 0x0A30 and SE takes 0x0A40.
	 */
	public static final int VM_FUNC_BGMLoad_0 = 0x0A21;        //// BGM Load
	public static final int VM_FUNC_BGMLoad_1 = 0x0A20;
	public static final int VM_FUNC_BGMLoadSet_1 = 0x0A22;        //// BGMLoad Set
	public static final int VM_FUNC_BGMFlagNo_1 = 0x0A30;        //// BGM Flag No
	
	public static final int VM_FUNC_SE_1 = 0x0A40;        /// SE
	
	public static final int VM_FUNC_BGMSet_1 = 0x0A00;        /// BGM
	public static final int VM_FUNC_BGMPlay_0 = 0x0A01;
	public static final int VM_FUNC_BGMPlay_1 = 0x0A02;
	public static final int VM_FUNC_BGMPlay_2 = 0x0A03;
	public static final int VM_FUNC_BGMStop_0 = 0x0A04;
	public static final int VM_FUNC_BGMStop_1 = 0x0A05;
	
	/**
	 * BGColor takes 0x0B4x in the map family, between the plane codes at 0x0B3x and the map number
	 * codes at 0x0B5x.
	 */
	public static final int VM_FUNC_BGColor_1 = 0x0B40;        /// BG Color
	public static final int VM_FUNC_BGColor_2 = 0x0B41;        /// BG Color
	
	/**
	 * The hit codes take 0x034x, which belongs to the object range 0x0200 to 0x0363 even though
	 * they are declared after the sound codes.
	 */
	public static final int VM_FUNC_HitMap_2 = 0x0340;        /// Hit Map
	public static final int VM_FUNC_HitObjTo_2 = 0x0341;
	public static final int VM_FUNC_HitObjFrom_2 = 0x0342;
	
	/**
	 * The key check codes take 0x0C00 to 0x0C02, the only codes in 0x0Cxx.
	 */
	public static final int VM_FUNC_KeyCheck_1 = 0x0C00;        /// Key Check
	public static final int VM_FUNC_KerCheck_1 = 0x0C01;
	public static final int VM_FUNC_KesCheck_1 = 0x0C02;
	
	/**
	 * Camp and Heal take 0x08B0 and 0x08B1, and the aircraft codes take 0x08C0 to 0x08C3, all
	 * inside the 0x08xx PC and party block.
	 */
	public static final int VM_FUNC_Camp_1 = 0x08B0;        /// Camp
	public static final int VM_FUNC_Heal_2 = 0x08B1;        /// Heal
	
	public static final int VM_FUNC_AirCraftEnable_1	 = 0x08C0;        /// Aircraft
	public static final int VM_FUNC_AirCraftPos_3	 = 0x08C1;
	public static final int VM_FUNC_AirCraftMode_1	 = 0x08C2;
	public static final int VM_FUNC_AirCraftFlag_1	 = 0x08C3;
	
	public static final int VM_FUNC_AutoSave_0	 = 0x0772;        /// Auto Save
	public static final int VM_FUNC_AutoSave_5	 = 0x0773; 
	
	/**
	 * 0xFFFF, which is 65535 as an int, is the largest code here. It sits far above the last
	 * family, which ends at 0x0D41, and it is still the largest value that fits in 16 bits.
	 */
	public static final int VM_FUNC_Print_V =			   0xFFFF;
}
