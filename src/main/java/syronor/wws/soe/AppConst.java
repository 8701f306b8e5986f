/*
 * Gathers the game's shared numbers as fields of one interface, where each is implicitly public,
 * static and final and fixed at compile time, so any class can read them by name or by
 * implementing the interface. The groups are array slots paired with a size constant, single-bit
 * masks that can be OR-ed into one short or byte, ordered step codes in the BTIDX_, MAIDX_ and
 * MNIDX_ families, and lookup tables whose lengths match the counts beside them. Many values only
 * make sense relative to others in their group, so changing one means rechecking its neighbours
 * and sizes.
 */
package syronor.wws.soe;

/* 游戏常量定义 */
public interface AppConst {
	// FLAG
	final byte AREA_ONES = 0; // 攻击范围：单体
	/**
	 * Area codes run 0 to 4 in steps of one; AREA_ALL (2) and AREA_EVERY (4) carry the same label
	 * yet are different values and never compare equal.
	 */
	final byte AREA_LINE = 1; // 攻击范围：单排
	final byte AREA_ALL = 2; // 攻击范围：全体
	final byte AREA_RANDOM = 3; // 攻击范围：随机
	final byte AREA_EVERY = 4; // 攻击范围：全体
	// //////////////////////////////////////////system
	final int LV_MAX = 99; // 最大等级
	final int EXP_MAX = 99999999; // 最大经验
	final int GOLD_MAX = 999999999; // 最大金币
	final int EITEM_MAX = 200;
	/**
	 * 100 fits the byte range -128 to 127; a cap above 127 would not compile as a byte constant
	 * without a cast.
	 */
	final byte BP_MAX = 100;
	// / //////////////////////////////////状态参数

	// 附加属性
	final byte ATTR_NONE = 0; // 无
	/**
	 * Attribute codes start at 1, leaving 0 for ATTR_NONE; ELEMENT_ATTR_IDX (1) equals ATTR_Fire,
	 * and ELEMENT_MAX (9) equals the count of codes 1 to 9, ATTR_Fire through ATTR_Weapon.
	 */
	final byte ATTR_Fire = 1; // 火
	final byte ATTR_Water = 2; // 水
	final byte ATTR_Earth = 3; // 地
	final byte ATTR_Wind = 4; // 风
	final byte ATTR_Shine = 5; // 光
	final byte ATTR_Dark = 6; // 暗
	final byte ATTR_Heal = 7; // 生
	final byte ATTR_Supply = 8; // 补给
	final byte ATTR_Weapon = 9; // 武器

	// 分类
	final byte RACE_NONE = -1;
	/**
	 * Race codes run 0 to 8 and RACE_NONE is -1, outside that range, so indexing an array sized by
	 * RACE_MAX with RACE_NONE throws ArrayIndexOutOfBoundsException.
	 */
	final byte RACE_Beast = 0; // 动物
	final byte RACE_Plant = 1; // 植物
	final byte RACE_Mollusc = 2; // 软体
	final byte RACE_Sea = 3; // 海洋
	final byte RACE_Undead = 4; // 亡灵
	final byte RACE_Magic = 5; // 魔法
	final byte RACE_Fly = 6; // 飞行
	final byte RACE_Human = 7; // 人型
	/**
	 * RACE_MAX on the next lines is RACE_Unknown + 1 = 9; the int sum is a compile-time constant
	 * that fits a byte, so Java narrows it without a cast, and an array of that size holds indices
	 * 0 to 8.
	 */
	final byte RACE_Unknown = 8; // 未知
	// size
	final byte RACE_MAX = RACE_Unknown + 1;
	// 属性抗性
	final byte REGIST_NONE = -1;
	/**
	 * Each resistance code sits exactly 10 below the ST_ slot of the same name, e.g. REGIST_Fire 0
	 * and ST_Fire 10, REGIST_Poison 6 and ST_Poison 16, REGIST_Death 13 and ST_Death 23; 10 is
	 * also the value of ELEMENT_ST_IDX.
	 */
	final byte REGIST_Fire = 0; // 火
	final byte REGIST_Water = 1; // 水
	final byte REGIST_Earth = 2; // 地
	final byte REGIST_Wind = 3; // 风
	final byte REGIST_Shine = 4; // 光
	final byte REGIST_Dark = 5; // 暗
	// 状态抗性
	final byte REGIST_Status = 12; // 状态抵抗
	final byte REGIST_Poison = 6; // 毒对抗
	final byte REGIST_Paralyze = 7; // 麻痹抵抗
	final byte REGIST_Blind = 8; // 失明抵抗
	final byte REGIST_Sleep = 9; // 睡眠抵抗
	final byte REGIST_Confuse = 10; // 混乱抵抗
	final byte REGIST_MindBreak = 11; // 精神
	final byte REGIST_Death = 13; // 即死抵抗
	// 伤害类型
	final byte POWER_PHYSICAL = 0; // 物理
	final byte POWER_MAGICAL = 1; // 魔法
	// /////////////////////////////////////////角色属性
	// 基础属性
	final byte ST_HPMAX = 0;
	final byte ST_MPMAX = 1;
	final byte ST_PATK = 2;
	/**
	 * Slots 3, 4 and 6 are marked as percentages while their neighbours hold plain amounts, so the
	 * unit of a value depends on which slot it came from.
	 */
	final byte ST_HIT = 3; // 百分比
	final byte ST_PCRT = 4; // 百分比
	final byte ST_MATK = 5;
	final byte ST_MCRT = 6; // 百分比
	final byte ST_PDEF = 7;
	final byte ST_MDEF = 8;
	final byte ST_AGI = 9;
	// 属性抗性
	final byte ST_Fire = 10;
	final byte ST_Water = 11;
	final byte ST_Earth = 12;
	final byte ST_Wind = 13;
	final byte ST_Shine = 14;
	final byte ST_Dark = 15;
	// 状态抗性
	final byte ST_Poison = 16;
	final byte ST_Paralyze = 17;
	final byte ST_Blind = 18;
	final byte ST_Sleep = 19;
	final byte ST_Confuse = 20;
	final byte ST_MindBreak = 21;
	final byte ST_Abnormal = 22;
	final byte ST_Death = 23;
	// 另外
	final byte ST_MAX = 30;
	/**
	 * A second dimension of size 2, REAL 0 and PERCENT 1, the same numbers as BUFF_ST_REAL,
	 * BUFF_ST_PERCENT and BUFF_ST_MAX further down.
	 */
	final byte STA_ST_MAX = 2;
	final byte STA_ST_REAL = 0; // 倍率叠加实值
	final byte STA_ST_PERCENT = 1; // 倍率叠加比率
	// /////////////////////////////////////////角色状态
	final byte ST_EN_IDX = 0;
	final byte ST_EN_MAX = 24;
	final byte ST_EQ_IDX = 2; // 装备类
	final byte ST_EQ_MAX = 22;
	final byte ST_PS_IDX = 0;
	final byte ST_PS_MAX = 24;
	final byte ST_SA_IDX = 0;
	final byte ST_SA_MAX = 24;

	final byte ST_BF_IDX = 0;
	final byte ST_BF_MAX = 24;

	// 当前数值
	final byte ST_HPNOW = 24;
	/**
	 * NOW and CUR slots interleave as HPNOW 24, HPCUR 25, MPNOW 26, MPCUR 27, BPNOW 28, BPCUR 29,
	 * so each CUR slot is its NOW slot plus 1 and the next resource starts 2 further on.
	 */
	final byte ST_MPNOW = 26;
	final byte ST_BPNOW = 28;
	final byte ST_HPCUR = 25;
	final byte ST_MPCUR = 27;
	final byte ST_BPCUR = 29;

	final byte PC_ST_INDEX_DMG = 0; // 伤害状态
	final byte PC_ST_INDEX_HIT = 1; // 命中状态
	final byte PC_ST_INDEX_DEF = 2; // 防御状态
	/**
	 * Derived as DEF + 1 = 3; an index added after DEF without updating this expression would fall
	 * outside any array sized by it.
	 */
	final byte PC_ST_INDEX_MAX = PC_ST_INDEX_DEF + 1;

	final byte PC_ST_RATE_IDX = 0;
	final byte PC_ST_RATE_MAX = 10;

	final byte PC_ST_ADJ_MAX = 2;

	// 角色装备
	final byte PC_EQUIP_WEAPON = 0; // 武器
	final byte PC_EQUIP_ARMOR = 1; // 防具
	final byte PC_EQUIP_ACCESSORY1 = 2; // 饰品1
	final byte PC_EQUIP_ACCESSORY2 = 3; // 饰品2
	/**
	 * PC_EQUIP_MAX = 4 counts slots 0 to 3 and matches the four entries of EQUIP_PARTS_NAME, while
	 * the PARTS_ codes below run only 0 to 2.
	 */
	final byte PC_EQUIP_MAX = PC_EQUIP_ACCESSORY2 + 1;

	// /////////////////////////
	final byte ELEMENT_ATTR_IDX = 1;
	/**
	 * ELEMENT_ST_IDX 10 equals ST_Fire, the first element resistance slot.
	 */
	final byte ELEMENT_ST_IDX = 10;
	final byte ELEMENT_MAX = 9;
	// ///////////////////////////player

	final int PC_ACTOR_ID = 127;
	/**
	 * -1 is also the value of RACE_NONE, REGIST_NONE, SOUND_NONE and SKILL_UNIQUE_NONE, so checks
	 * against any of them compare with the same number.
	 */
	final int NONE = -1;
	// 全团队最大人数
	final int PC_PARTY_MAX = 3;
	/**
	 * PC_MAX 8 equals BT_UNIT_MAX, and PC_PARTY_MAX 3 matches the three MAINMENU_CHAR entries.
	 */
	final int PC_MAX = 8;
	final byte PC_AIRCRAFT_FLAG_SUBMARINE = 0;
	final byte PC_AIRCRAFT_FLAG_SKYHIGH = 1;
	final int PC_SUBMARINE_ILLUST = 33;

	/**
	 * The negative codes PROC -1 and ESC -2 cannot collide with YES 0 or NO 1, and LEFT and RIGHT
	 * use 0x7f000001 (2130706433) and 0x7f000002, far above both and just under Integer.MAX_VALUE.
	 */
	final int MRET_ESC = -2;
	final int MRET_NO = 1;
	final int MRET_PROC = -1;
	final int MRET_YES = 0;
	final int MRET_LEFT = 0x7f000001;
	final int MRET_RIGHT = 0x7f000002;
	// /////////////////////////////////////color
	final int MC_HEAD = 0xffff;
	final int MC_TITLE = 0xffc050;
	final int MC_DISABLE = 0x7f7f7f;
	final int MC_SEL = 0xffff7f;

	final int MC_FULL = 0xff7f7f;
	final int MC_NORMAL = 0xffffff;

	// //////////////////////////////////////////////////////////////////BATTLE
	// system start/////////////////////
	// battle

	final byte BT_TYPE_NORMAL = 0; // 普通战斗
	final byte BT_TYPE_FIRST_FRIEND = 1; // 偷袭战斗
	final byte BT_TYPE_FIRST_ENEMY = 2; // 被偷袭战斗

	final byte BT_RESULT_NONE = 0;
	/**
	 * BT_RESULT_NONE 0 is none of the three outcomes 1 to 3.
	 */
	final byte BT_RESULT_WIN = 1;
	final byte BT_RESULT_LOSE = 2;
	final byte BT_RESULT_ESCAPE = 3;
	// ////////////////////////////////////////////////////////

	final int BT_UNIT_MAX = 8;
	/**
	 * Written as 80 * 2 = 160, the same number as BT_PLACE_OFFSET_Y.
	 */
	final int BT_PLACE_HEIGHT = 80 * 2;

	final int BT_PLACE_OFFSET_Y = 160;
	final int BT_PLACE_FRIEND_SLIDE_X = 12;

	// 命令选择条位置
	final int BT_ORDER_LEFT = 82;
	final int BT_ORDER_WIDTH_SUB = 107;

	// 战斗单位状态位
	final short BT_STATE_EXIST = 0x0001;
	/**
	 * Each battle state is a distinct single bit from 0x0001 to 0x0400, so several combine with |
	 * and are tested with &, e.g. EXIST | ALIVE | FRIEND = 0x0007; bits up to 0x4000 still fit a
	 * positive short, while 0x8000 would need a cast.
	 */
	final short BT_STATE_ALIVE = 0x0002;
	final short BT_STATE_FRIEND = 0x0004;
	final short BT_STATE_STAN = 0x0008;
	final short BT_STATE_CONFUSE = 0x0010;
	final short BT_STATE_BETRAY = 0x0020;
	final short BT_STATE_SEAL = 0x0040;
	final short BT_STATE_INVISIBLE = 0x0080;
	final short BT_STATE_BOSS = 0x0100;
	final short BT_STATE_ESCAPED = 0x0200;
	final short BT_STATE_STEAL = 0x0400;

	// 技能/道具排序值与道具使用标记
	final int BT_SKILL_ITEM_SORT_MASK = 0x7fffffff;
	/**
	 * The mask keeps the low 31 bits and the flag is the sign bit, so a value with the flag set is
	 * negative and value & BT_SKILL_ITEM_SORT_MASK recovers the sort part, e.g. 0x80000005 &
	 * 0x7fffffff = 5; the literal 0x80000000 is Integer.MIN_VALUE.
	 */
	final int BT_SKILL_ITEM_USE_FLAG = 0x80000000;

	// 战斗更新系统
	final short BTIDX_INIT = (short) (0x0);
	/**
	 * Battle step codes group by their top hex digit: 0x1xxx battle start, 0x2xxx turn start,
	 * 0x3xxx enemy AI, 0x4xxx party commands, 0x5xxx ordering and break, 0x6xxx actions, 0x7xxx
	 * end; masking with 0xf000 gives the group, e.g. 0x4510 & 0xf000 = 0x4000.
	 */
	final short BTIDX_BATTLE_FIRST = (short) (0x1000);
	// TURN 回合开始系统
	final short BTIDX_TURN_FIRST_PROC = (short) (0x2000);
	final short BTIDX_TURN_FIRST_ENDCHECK = (short) (0x2010);
	final short BTIDX_TURN_FIRST_CHECK = (short) (0x2100);

	final short BTIDX_ENEMY_AI = (short) (0x3000);

	final short BTIDX_PC_COMMAND_ABNORMAL = (short) (0x4000);

	/**
	 * Declaration order is not value order: TARGET 0x4300 comes before ORDER 0x4100 and MENU
	 * 0x4200, so any ordering by value follows the numbers, not the lines.
	 */
	final short BTIDX_PC_COMMAND_TARGET = (short) (0x4300);

	final short BTIDX_PC_COMMAND_ORDER = (short) (0x4100);

	final short BTIDX_PC_COMMAND_MENU = (short) (0x4200);

	final short BTIDX_PC_COMMAND_ITEM = (short) (0x4500);
	/**
	 * ITEM_DL and ITEM_NG add 0x10 and 0x20 to BTIDX_PC_COMMAND_ITEM; the skill codes repeat the
	 * same offsets from 0x4400.
	 */
	final short BTIDX_PC_COMMAND_ITEM_DL = (short) (0x4510);
	final short BTIDX_PC_COMMAND_ITEM_NG = (short) (0x4520);

	final short BTIDX_PC_COMMAND_SKILL = (short) (0x4400);
	final short BTIDX_PC_COMMAND_SKILL_DL = (short) (0x4410);
	final short BTIDX_PC_COMMAND_SKILL_NG = (short) (0x4420);

	final short BTIDX_PC_COMMAND_STANCE = (short) (0x4600);
	final short BTIDX_PC_COMMAND_STANCE_D = (short) (0x4610);

	final short BTIDX_ORDER_START = (short) (0x5000);
	final short BTIDX_ORDER_WAIT = (short) (0x5010);
	final short BTIDX_ORDER_SELECT = (short) (0x5020);

	final short BTIDX_ORDER_REVIMG = (short) (0x5100);

	// ACTION 回合动作系统
	final short BTIDX_ACTION_START = (short) (0x6000);

	final short BTIDX_ACTION_TEXT = (short) (0x6200);

	final short BTIDX_ACTION_SKILL_FIRST = (short) (0x6100);
	/**
	 * By value the action steps are SKILL_FIRST 0x6100, SKILL_MOVE 0x6110, SKILL_TARGET 0x6120,
	 * SKILL_PROC 0x6130, SKILL_NOMP 0x6140 and SKILL_MB 0x6150, with TEXT 0x6200 and END 0x6f00
	 * closing the 0x6xxx range.
	 */
	final short BTIDX_ACTION_SKILL_TARGET = (short) (0x6120);
	final short BTIDX_ACTION_SKILL_MOVE = (short) (0x6110);
	final short BTIDX_ACTION_SKILL_PROC = (short) (0x6130);
	final short BTIDX_ACTION_SKILL_MB = (short) (0x6150);
	final short BTIDX_ACTION_SKILL_NOMP = (short) (0x6140);
	final short BTIDX_ACTION_END = (short) (0x6f00);

	/**
	 * The (short) cast turns 0x8000 into -32768, the only negative BTIDX_ value, so a signed
	 * comparison ranks it below BTIDX_INIT rather than after the end codes.
	 */
	final short BTIDX_FINAL = (short) (0x8000);

	final int BT_CLIP_FRAME_NORMAL = 14;
	final int BT_CLIP_FRAME_BOSS = 60;

	// BREAK
	final short BTIDX_BREAK_SELECT = (short) (0x5200);
	final short BTIDX_BREAK_CUTIN = (short) (0x5210);

	// ACTION END DO
	final short BTIDX_END_VOICE_WAIT = (short) (0x7000);
	final short BTIDX_END_WAIT = (short) (0x7010);
	/**
	 * WIN, LOSE and ESCAPE take 0x7100, 0x7200 and 0x7300, one 0x100 block each; the result steps
	 * declared near the end of the interface fill the 0x71xx block.
	 */
	final short BTIDX_END_WIN = (short) (0x7100);
	final short BTIDX_END_LOSE = (short) (0x7200);
	final short BTIDX_END_ESCAPE = (short) (0x7300);

	final short BTIDX_END_UP_CHECK = (short) (0x7120);
	final short BTIDX_END_LV_UP = (short) (0x7130);

	// 取消条件
	final byte CANCEL_NONE = 0; // 不会被打断
	final byte CANCEL_DAMAGE_NORMAL = 1;
	final byte CANCEL_DAMAGE_MAGIC = 2;
	final byte CANCEL_HEAL = 3;
	final byte CANCEL_SKILL_MAGIC = 4;
	final byte CANCEL_ATTACK = 5;

	/**
	 * Six single bits from 0x01 to 0x20; 0x80 would exceed the byte maximum 127 and need a cast.
	 */
	final byte BT_FLAG_ESCAPE = 0x01;
	final byte BT_FLAG_TO_TITLE = 0x02;
	final byte BT_FLAG_WIN_JINGLE = 0x04;
	final byte BT_FLAG_BGM_FADE_END = 0x08;
	final byte BT_FLAG_ONESIDE_FRIEND = 0x10;
	final byte BT_FLAG_ONESIDE_ENEMY = 0x20;

	// battle ui start/////////////////////////////////////////
	final int BT_ENEMY_MAX = 5;
	/**
	 * BT_CUTIN_TIME is 6 * 3 = 18 and BT_CUTIN_TIME_DIV3 is 18 / 3 = 6 with no remainder;
	 * BT_CUTIN_IMAGE evaluates to 13 + 455 = 468.
	 */
	final int BT_CUTIN_TIME = 6 * 3;
	final int BT_CUTIN_TIME_DIV3 = BT_CUTIN_TIME / 3;
	final int BT_CUTIN_IMAGE = 13 + 65 * 7;
	final int BT_BUFF_MAX = 16;
	final int BT_ACTION_TEXT_SPEED = 0;

	// ACTION_GAKUSHI
	final byte BT_ACTION_NONE = 0;
	final byte BT_ACTION_SKILL = 1; // 实际攻击

	/**
	 * BT_ACTION_MAX on the following lines is 3, one past BT_ACTION_TEXT.
	 */
	final byte BT_ACTION_TEXT = 2; // 文字

	// action max
	final byte BT_ACTION_MAX = 3;

	final int BT_ACTION_ESCAPE_SKILL_NO = 0;

	final byte BUFF_ST_REAL = 0;
	final byte BUFF_ST_PERCENT = 1;

	/**
	 * MPT_ indices are declared out of order but cover 0 to 9 once each (PATK 0, MATK 1, HIT 2,
	 * CRT 3, SPD 4, PDEF 5, MDEF 6, AGI 7, REDUCE 8, REGIST 9), matching MPT_MAX 10; MPT_PT_LV 10
	 * and MPT_PT_MAX 50 lie outside that index set.
	 */
	final byte MPT_PATK = 0;
	final byte MPT_MATK = 1;
	final byte MPT_PT_LV = 10;
	final byte MPT_CRT = 3;
	final byte MPT_HIT = 2;
	final byte MPT_PT_MAX = 50;
	final byte MPT_MDEF = 6;
	final byte MPT_PDEF = 5;
	final byte MPT_AGI = 7;
	final byte MPT_SPD = 4;
	final byte MPT_REDUCE = 8;
	final byte MPT_REGIST = 9;
	final byte MPT_MAX = 10;
	// AI btidx
	final byte AI_ACT_SKILL = (byte) (0x0);
	/**
	 * AI action codes run 0x0 to 0x10; the counter, variable and random variable operations each
	 * come as EQ, ADD, SUB, so within a triple ADD is EQ + 1 and SUB is EQ + 2, e.g. 0xd, 0xe,
	 * 0xf.
	 */
	final byte AI_ACT_ITEM = (byte) (0x1);
	final byte AI_ACT_STANCE = (byte) (0x2);

	final byte AI_ACT_TALK_R = (byte) (0x3);
	final byte AI_ACT_TALK_VAR = (byte) (0x4);

	final byte AI_ACT_TEXT_R = (byte) (0x5);
	final byte AI_ACT_TEXT_VAR = (byte) (0x6);

	final byte AI_ACT_COUNT_EQ = (byte) (0x7);
	final byte AI_ACT_COUNT_ADD = (byte) (0x8);
	final byte AI_ACT_COUNT_SUB = (byte) (0x9);

	final byte AI_ACT_VAR_EQ = (byte) (0xa);
	final byte AI_ACT_VAR_ADD = (byte) (0xb);
	final byte AI_ACT_VAR_SUB = (byte) (0xc);

	final byte AI_ACT_VAR_RND_EQ = (byte) (0xd);
	final byte AI_ACT_VAR_RND_ADD = (byte) (0xe);
	final byte AI_ACT_VAR_RND_SUB = (byte) (0xf);

	final byte AI_ACT_CALL = (byte) (0x10);

	final byte AI_CON_UNCONDITION = (byte) (0x0);

	/**
	 * HP and MP conditions share one layout, OVER_P, UNDER_P, OVER_R, UNDER_R, with MP shifted by
	 * 4, e.g. AI_CON_HP_OVER_P 1 and AI_CON_MP_OVER_P 5.
	 */
	final byte AI_CON_HP_OVER_P = (byte) (0x1);
	final byte AI_CON_HP_UNDER_P = (byte) (0x2);
	final byte AI_CON_HP_OVER_R = (byte) (0x3);
	final byte AI_CON_HP_UNDER_R = (byte) (0x4);

	final byte AI_CON_MP_OVER_P = (byte) (0x5);
	final byte AI_CON_MP_UNDER_P = (byte) (0x6);
	final byte AI_CON_MP_OVER_R = (byte) (0x7);
	final byte AI_CON_MP_UNDER_R = (byte) (0x8);

	final byte AI_CON_TURN_OVER = (byte) (0x9);
	final byte AI_CON_TURN_UNDER = (byte) (0xa);
	final byte AI_CON_COUNT_OVER = (byte) (0xb);
	final byte AI_CON_COUNT_UNDER = (byte) (0xc);

	final byte AI_CON_VAR_OVER = (byte) (0xd);
	final byte AI_CON_VAR_UNDER = (byte) (0xe);
	final byte AI_CON_VAR_EQ = (byte) (0xf);
	final byte AI_CON_VAR_NOT = (byte) (0x10);

	final byte AI_CON_ACT_EQ = (byte) (0x11);

	// AI 条件对象
	final byte AI_CON_TGT_NONE = (byte) (0x0);
	/**
	 * Condition targets and action targets are separate numberings: for SELF, FRIEND, ENEMY and
	 * ALL the AI_TGT_ code equals the AI_CON_TGT_ code plus 1, e.g. SELF 1 here and 2 there, so
	 * one cannot stand in for the other.
	 */
	final byte AI_CON_TGT_SELF = (byte) (0x1);
	final byte AI_CON_TGT_FRIEND = (byte) (0x2);
	final byte AI_CON_TGT_ENEMY = (byte) (0x3);
	final byte AI_CON_TGT_ALL = (byte) (0x4);

	// AI 行动对象
	final byte AI_TGT_NONE = (byte) (0x0);
	final byte AI_TGT_CON_TGT = (byte) (0x1);
	final byte AI_TGT_SELF = (byte) (0x2);
	final byte AI_TGT_FRIEND = (byte) (0x3);
	final byte AI_TGT_ENEMY = (byte) (0x4);
	final byte AI_TGT_ALL = (byte) (0x5);
	final byte AI_TGT_ACT_TGT = (byte) (0x6);

	final byte AI_FLAG_RESET_COUNT = (byte) (0x0);
	final byte AI_FLAG_RESET_VAR = (byte) (0x1);

	// AIDATA
	final byte BT_ACTION_DATA_TEXT = 0; // 文字

	/**
	 * Shares index 0 with BT_ACTION_DATA_TEXT above.
	 */
	final byte BT_ACTION_DATA_SKILL_NO = 0; // 技能编号
	final byte BT_ACTION_DATA_SKILL_REPEAT = 1; // 反覆连撃
	final byte BT_ACTION_DATA_SKILL_REVIVE = 2; // 自动复活
	final byte BT_ACTION_DATA_SKILL_ITEM = 3;// 道具消耗
	final byte BT_ACTION_DATA_SKILL_MPSUB = 4;// 强化MP
	final byte BT_ACTION_DATA_SKILL_GUARD = 5; // 防御
	final byte BT_ACTION_DATA_SKILL_CA = 6; // 累计攻击

	/**
	 * Derived as SKILL_CA + 1 = 7, one slot per data index 0 to 6.
	 */
	final byte BT_ACTION_DATA_MAX = BT_ACTION_DATA_SKILL_CA + 1;
	/**
	 * Equals FRQ_ALLWAYS, the highest of the six FRQ_ codes 0 to 5.
	 */
	final byte BT_ACTION_FREQ_MAX = 5;

	// ////////MENUCOMMAND//////////

	final byte TARGET_SELF = 0;
	final byte TARGET_FRIEND = 1;
	final byte TARGET_ENEMY = 2; // 敌方作用
	final byte TARGET_TARGET = 3;

	final byte SKILL_POS_ONCE = 0;
	final byte SKILL_POS_GROUP = 1;
	final byte SKILL_POS_NOMOVE = 2;

	// skill
	final byte SKILL_FLAG_CURE = 0x00;
	/**
	 * Values run 0 to 5 rather than powers of two, and MINDBREAK 0x03 equals STATUSCANCEL |
	 * REVIVE, so OR-ing two of them can give a third.
	 */
	final byte SKILL_FLAG_STATUSCANCEL = 0x01;
	final byte SKILL_FLAG_REVIVE = 0x02;
	final byte SKILL_FLAG_MINDBREAK = 0x03;
	final byte SKILL_FLAG_ESCAPE = 0x04;
	final byte SKILL_FLAG_STEAL = 0x05;

	// ///////////////////////////////////////////////////////////////SYSTEM
	// START
	final byte TPOS_BOTTOM = 0;
	final byte TPOS_TOP = 1;
	final byte TPOS_MIDDLE = 2;

	// trigger
	final byte TRG_NONE = 0;
	final byte TRG_KEY = 1;
	final byte TRG_RIDE = 2;
	final byte TRG_DOWN = 3;
	final byte TRG_HIT = 4;
	final byte TRG_STEP = 5;
	final byte TRG_LOAD = 6;
	final byte TRG_BATTLE = 7;
	final byte TRG_AUTO = 8;
	final byte TRG_TIMER = 9;
	final byte TRG_END = 10;

	// event wait
	final short WAIT_NONE = 0;
	/**
	 * Each wait reason is one bit from 0x01 to 0x1000; WAIT_NORMAL 0x77ff is WAIT_ALL 0x7fff with
	 * only the STAFFROLL bit 0x0800 cleared, and WAIT_ALL also sets 0x2000 and 0x4000, which no
	 * WAIT_ constant names.
	 */
	final short WAIT_TALK = 0x01;
	final short WAIT_MOVE = 0x02;
	final short WAIT_ANIM = 0x04;
	final short WAIT_CAMERA = 0x08;
	final short WAIT_EFFECT = 0x10;
	final short WAIT_FADE = 0x20;
	final short WAIT_TIME = 0x40;
	final short WAIT_DISP = 0x80;
	final short WAIT_SELECT = 0x100;
	final short WAIT_YESNO = 0x200;
	final short WAIT_FLASH = 0x400;

	final short WAIT_STAFFROLL = 0x0800;

	final short WAIT_TPROC = 0x1000;
	final short WAIT_NORMAL = 0x77ff;
	final short WAIT_ALL = 0x7fff;

	// ///////////////////////////////////////////////game flag
	final int CLEAR_FLAG = 0x13f;

	// event counter type
	final byte ECT_FLAG = 0;
	final byte ECT_GLOBAL = 1;
	final byte ECT_INNER_FLAG = 2;

	final byte DISP_NONE = 0;
	final byte DISP_ILLUST = 1;
	final byte DISP_EFFECT = 2;
	final byte DISP_TILE = 3;
	// menu icon
	final int MI_OK = 0;
	/**
	 * Icon codes are declared out of order (MATERIAL 20 follows SOUNDMODE 23) and name 0 to 23;
	 * MI_MAX 29 matches the 29 entries of MI_INDEX, so positions 24 to 28 have no named code.
	 */
	final int MI_CANCEL = 1;
	final int MI_RET = 2;
	final int MI_DUMP = 3;
	final int MI_ITEM = 4;

	final int MI_SETTING = 5;
	final int MI_SAVE = 6;
	final int MI_LOAD = 7;
	final int MI_HELP = 8;
	final int MI_TITLE = 9;
	final int MI_SKILL = 10;
	final int MI_EQUIP = 11;
	final int MI_TABLET = 12;
	final int MI_MERITPOINT = 13;
	final int MI_STATUS = 14;
	final int MI_CRAFT = 15;
	final int MI_SELL = 16;
	final int MI_CONNECT = 17;
	final int MI_MAINMENU = 18;
	final int MI_NEWS = 19;
	final int MI_KEY = 21;
	final int MI_PARTY = 22;
	final int MI_SOUNDMODE = 23;
	final int MI_MATERIAL = 20;
	final int MI_MAX = 29;
	// DIR
	final byte DIR_DOWN = 0;
	/**
	 * DOWN, LEFT, RIGHT and UP are 0 to 3, the same numbers as ANIM_DOWN to ANIM_UP, and
	 * ANIM_MOVE_DOWN to ANIM_MOVE_UP are those plus 50.
	 */
	final byte DIR_LEFT = 1;
	final byte DIR_RIGHT = 2;
	final byte DIR_UP = 3;
	final byte DIR_RANDOM = 4;

	// RO
	final byte RO_BEFORE = 0;
	final byte RO_SORT = 1;
	final byte RO_AFTER = 2;

	final byte HIT_NONE = 0;
	final byte HIT_UP = 1;
	final byte HIT_DOWN = 2;
	final byte HIT_HIT = 3;

	/**
	 * Declared int because 255 exceeds the signed byte maximum 127.
	 */
	final int TILE_NONE = 255;
	final short TILE_STOVE_IMGNO = 547;
	final short TILE_WATER_IMGNO = 431;

	// map flag
	final byte MF_ISSAVE = 0;
	final byte MF_ISWARPEXEC = 1;
	final byte MF_ISWORLDMAP = 2;
	final byte MF_ISWARPPOINT = 3;
	final byte MF_ISWARPREGIST = 4;
	final byte MF_ISPASSAGE = 5;
	final byte MF_ISSUBMARINE = 6;
	final byte MF_ISSKYHIGH = 7;
	final byte MF_ISNOFRAME = 8;
	final byte MF_ISDARK = 9;

	// encounter place
	final byte EP_ANYWHERE = 0;
	final byte EP_GROUND = 1;
	final byte EP_SEA = 2;
	final byte EP_SKY = 3;
	final byte EP_PLAIN = 4;
	final byte EP_FOREST = 5;
	final byte EP_DESERT = 6;

	// face
	final byte FACE_NORMAL = 0;
	/**
	 * FACE_ codes 0 to 4 become ANIM_FACE_ codes by adding 40, e.g. FACE_CRY 4 and ANIM_FACE_CRY
	 * 44; FACE_MAX 5 is one past FACE_CRY.
	 */
	final byte FACE_SMILE = 1;
	final byte FACE_ANGRY = 2;
	final byte FACE_SHY = 3;
	final byte FACE_CRY = 4;
	final byte FACE_MAX = 5;

	// title
	final int TITLE_BUTTON_NEWGANE = 0;
	final int TITLE_BUTTON_CONTINUE = 1;
	final int TITLE_BUTTON_OPTION = 2;
	final int TITLE_BUTTON_EXIT = 3;
	final int TITLE_BUTTON_WEB = 4;
	final int TITLE_BUTTON_AD = 5;
	final int TITLE_BUTTON_OPENING = 6;
	final int TITLE_IMAGE_MAX = 4;
	final int TITLE_LOGO_SYRONOR = 12;
	final int TITLE_LOGO_WWS = 13;
	final int TITLE_IMAGE_LOGO = 14;
	final int TITLE_IMAGE_BG = 15;

	// tables
	final int MI_INDEX[] = { 73, 74, 75, 76, 0, 77, 78, 79, 59, 83, 71, 17,
			38, 82, 70, 80, 81, 16, 84, 85, 60, 18, 86, 57, 81, 86, 82, 15, 16 };

	// SYSTEM
	final int SYSTEMMENU_NAME[] = { R.string.menu_save, R.string.menu_load,
			R.string.menu_help, R.string.menu_option, R.string.menu_title };
	/**
	 * These indices follow the order of SYSTEMMENU_NAME above, so SYSTEMMENU_NAME[SYSTEMMENU_HELP]
	 * is R.string.menu_help, and SYSTEMMENU_MAX 5 is its length.
	 */
	final byte SYSTEMMENU_SAVE = 0;
	final byte SYSTEMMENU_LOAD = 1;
	final byte SYSTEMMENU_HELP = 2;
	final byte SYSTEMMENU_OPTION = 3;
	final byte SYSTEMMENU_TITLE = 4;
	final byte SYSTEMMENU_MAX = 5;
	/**
	 * Each entry equals an MI_ code in menu order: 6 MI_SAVE, 7 MI_LOAD, 8 MI_HELP, 5 MI_SETTING,
	 * 9 MI_TITLE.
	 */
	final int SYSTEMMENU_ICON[] = { 6, 7, 8, 5, 9 };

	// SHOP
	final int SHOPMENU_NAME[] = { R.string.menu_shop_1, R.string.menu_shop_2,
			R.string.menu_shop_3, R.string.menu_shop_4, R.string.menu_shop_5,
			R.string.menu_shop_6, R.string.menu_shop_7, R.string.menu_shop_8,
			R.string.menu_shop_9 };
	final byte SHOPMENU_ITEM1 = 0;
	final byte SHOPMENU_ITEM2 = 1;
	final byte SHOPMENU_ITEM3 = 2;
	final byte SHOPMENU_ITEM4 = 3;
	final byte SHOPMENU_ITEM5 = 4;
	final byte SHOPMENU_ITEM6 = 5;
	final byte SHOPMENU_ITEM7 = 6;
	final byte SHOPMENU_ITEM8 = 7;
	final byte SHOPMENU_ITEM9 = 8;
	final byte SHOPMENU_MAX = 9;
	/**
	 * Nine entries, one per SHOPMENU_ index; the values 24 to 28 lie above the highest named MI_
	 * code, 23, and below MI_MAX.
	 */
	final int SHOPMENU_ICON[] = { 24, 24, 24, 24, 24, 25, 26, 27, 28 };

	// CHAR
	final byte CHARMENU_SKILL = 0;
	final byte CHARMENU_EQUIP = 1;
	final byte CHARMENU_TABLET = 2;
	final byte CHARMENU_MERITPOINT = 3;
	final byte CHARMENU_STATUS = 4;
	/**
	 * CHARMENU_ICON below lists MI_SKILL, MI_EQUIP, MI_TABLET, MI_MERITPOINT and MI_STATUS (10 to
	 * 14) in the same order as these indices.
	 */
	final byte CHARMENU_MAX = 5;

	final int CHARMENU_NAME[] = { R.string.menu_skill, R.string.menu_equip,
			R.string.menu_tablet, R.string.menu_meritpoint, R.string.menu_status };
	final int CHARMENU_ICON[] = { 10, 11, 12, 13, 14 };

	// ITEM

	final byte ITEM_TYPE_USE = 0;
	/**
	 * Item types and item menu tabs are different numberings: KEY is type 1 but tab 4 and MATERIAL
	 * is type 4 but tab 3, so one cannot be used as the other.
	 */
	final byte ITEM_TYPE_KEY = 1;
	final byte ITEM_TYPE_EQUIP = 2;
	final byte ITEM_TYPE_TABLET = 3;
	final byte ITEM_TYPE_MATERIAL = 4;

	final byte ITEMMENU_USE = 0;
	final byte ITEMMENU_EQUIP = 1;
	final byte ITEMMENU_TABLET = 2;
	final byte ITEMMENU_MATERIAL = 3;
	final byte ITEMMENU_KEY = 4;
	final byte ITEMMENU_MAX = 5;

	/**
	 * For each tab i, ITEMMENU_ICON[i] equals MI_INDEX[ITEMMENU_MENUICON[i]], e.g. tab 0 gives
	 * MI_INDEX[4] = 0 and tab 1 gives MI_INDEX[11] = 17, so the three tables stay in step only if
	 * edited together.
	 */
	final byte ITEMMENU_ICON[] = { 0, 17, 38, 60, 18 };

	final int ITEMMENU_NAME[] = { R.string.menu_useitem, R.string.menu_equip,
			R.string.menu_tablet, R.string.menu_material, R.string.menu_keyitem };

	/**
	 * Entries are MI_ITEM 4, MI_EQUIP 11, MI_TABLET 12, MI_MATERIAL 20 and MI_KEY 21, in ITEMMENU_
	 * order.
	 */
	final int ITEMMENU_MENUICON[] = { 4, 11, 12, 20, 21 };

	// EQUIP

	final byte PARTS_WEAPON = 0;
	final byte PARTS_ARMOR = 1;
	final byte PARTS_ACCESSORY = 2;

	final int EQUIP_PARTS_NAME[] = { R.string.equip_1, R.string.equip_2,
			R.string.equip_3l, R.string.equip_4l };

	// battle menu

	// buff
	final byte BT_DROP_MAX = 6;

	/**
	 * Seven entries, the same count as BT_BUFF_NAME_TBL below, so position i in one lines up with
	 * position i in the other.
	 */
	final int BT_BUFF_IMG_TBL[] = { 0x87, 0x88, 0x89, 0x8a, 0x8b, 0x8c, 0x8d };

	final byte BUFF_CURE_NONE = 0;
	final byte BUFF_CURE_ABNORMAL = 1;
	final byte BUFF_CURE_STATUS = 2;

	final byte BUFF_FLAG_STAN = 0;
	final byte BUFF_FLAG_CONFUSE = 1;
	final byte BUFF_FLAG_MINDBREAK = 2;
	final byte BUFF_FLAG_BOSS = 3;
	final int BT_BUFF_NAME_TBL[] = { R.string.buffname_1,
			R.string.buffname_2,
			R.string.buffname_3,
			R.string.buffname_4,
			R.string.buffname_5,
			R.string.buffname_6,
			R.string.buffname_7 };
	/**
	 * Five entries, matching BT_ENEMY_MAX 5.
	 */
	final int BT_UNIT_NAME_INDEX[] = { R.string.enemylist_a,
			R.string.enemylist_b,
			R.string.enemylist_c,
			R.string.enemylist_d,
			R.string.enemylist_e };

	// AnimSet
	final byte ANIM_DOWN = 0;
	final byte ANIM_LEFT = 1;
	final byte ANIM_RIGHT = 2;
	final byte ANIM_UP = 3;

	final byte ANIM_ASCEND = 6;
	final byte ANIM_DESCENT = 7;
	final byte ANIM_DIVING = 8;
	final byte ANIM_SURFACEING = 9;
	final byte ANIM_WAIT = 10;
	final byte ANIM_WEAPON_POSE = 11;
	final byte ANIM_WEAPON_ATTACK_1 = 12;
	final byte ANIM_WEAPON_ATTACK_2 = 13;
	final byte ANIM_PUNCH_POSE = 14;
	final byte ANIM_PUNCH_ATTACK = 15;
	final byte ANIM_RETURN = 16;
	final byte ANIM_DAMAGE = 20;
	final byte ANIM_PINCH = 21;
	final byte ANIM_FAINT = 22;
	final byte ANIM_ITEM = 23;
	final byte ANIM_ESCAPE = 24;
	final byte ANIM_WINPOSE = 25;
	// icon 30
	final byte ANIM_ICON = 30;
	final int ICON_STANCE = 70;
	// cutin 40
	final byte ANIM_FACE_NORMAL = 40;
	final byte ANIM_FACE_SMILE = 41;
	final byte ANIM_FACE_ANGRY = 42;
	final byte ANIM_FACE_SHY = 43;
	final byte ANIM_FACE_CRY = 44;

	final byte ANIM_MOVE_DOWN = 50;
	final byte ANIM_MOVE_LEFT = 51;
	final byte ANIM_MOVE_RIGHT = 52;
	final byte ANIM_MOVE_UP = 53;

	final byte ANIM_MOVE_PINCH = 71;
	final byte ANIM_MOVE_FAINT = 72;

	final byte ANIM_EFFECT = 120;

	// BGM
	final byte BGM_FLAG_PRELOAD = 0;
	/**
	 * BGM flags skip 6, going from JINGLE_LOSE 5 to AUDIO 7; the track codes below run 0 to 26
	 * without gaps.
	 */
	final byte BGM_FLAG_TITLE = 1;
	final byte BGM_FLAG_BATTLE_NORMAL = 2;
	final byte BGM_FLAG_BATTLE_EVENT = 3;
	final byte BGM_FLAG_JINGLE_WIN = 4;
	final byte BGM_FLAG_JINGLE_LOSE = 5;
	final byte BGM_FLAG_AUDIO = 7;
	final byte BGM_TITLE = 0;
	final byte BGM_CITY = 1;
	final byte BGM_TOWN = 2;
	final byte BGM_BREAKTOWN = 3;
	final byte BGM_FIELD_GROUND = 4;
	final byte BGM_FIELD_SEE = 5;
	final byte BGM_FIELD_SKY = 6;
	final byte BGM_AIRCRAFT = 7;
	final byte BGM_DUNGEON_1 = 8;
	final byte BGM_DUNGEON_2 = 9;
	final byte BGM_CASTLE = 10;
	final byte BGM_LAST_DUNGEON = 11;
	final byte BGM_EVENT_SILENT = 12;
	final byte BGM_EVENT_HURRYUP = 13;
	final byte BGM_EVENT_SADLY = 14;
	final byte BGM_EVENT_UNREST = 15;
	final byte BGM_EVENT_DECIDE = 16;
	final byte BGM_EVENT_RESOLVE = 17;
	final byte BGM_BATTLE_NORMAL = 18;
	final byte BGM_BATTLE_BOSS = 19;
	final byte BGM_BATTLE_GKNIGHT = 20;
	final byte BGM_BATTLE_SAPHALIO = 21;
	final byte BGM_BATTLE_GRAZARD = 22;
	final byte BGM_ENDING = 23;
	final byte BGM_EPILOGUE = 24;
	final byte BGM_JINGLE_WIN = 25;
	final byte BGM_JINGLE_LOSE = 26;
	// SE

	final byte SE_SELECT = 0;
	final byte SE_CURSOR = 1;
	final byte SE_CANCEL = 2;
	final byte SE_SAVE = 3;
	final byte SE_SLASH = 4;
	final byte SE_BLOW = 5;
	final byte SE_HEAL = 6;
	final byte SE_ITEMGET = 7;
	final byte SE_WAVE = 8;
	final byte SE_CLEAN = 9;
	final byte SE_ABNORMAL = 10;
	final byte SE_POWER_UP = 11;
	final byte SE_NG = 12;
	final byte SE_LEVELUP = 13;
	final byte SE_FLY = 14;
	final byte SE_UNDULATE = 15;
	final byte SE_SHOCK = 16;
	final byte SE_DISAP = 17;
	final byte SE_CUTIN = 18;
	/**
	 * SE_CUTIN + 9 = 27, nine past the last named sound.
	 */
	final byte SE_IDX = SE_CUTIN + 9;

	final byte BUFF_ST_MAX = 2;

	/**
	 * Evaluates to 31 and 32; the two positions line up with PC_AIRCRAFT_FLAG_SUBMARINE 0 and
	 * PC_AIRCRAFT_FLAG_SKYHIGH 1.
	 */
	final short AIRCRAFT_ILLUST_NO[] = { 95 - 64, 96 - 64 };

	/**
	 * Interface fields already carry public static final, so these behave exactly like the fields
	 * declared with final alone.
	 */
	public final static byte OIF_ISENABLE = 0;
	public final static byte OIF_ISVISIBLE = 1;
	public final static byte OIF_ISHITMAP = 2;
	public final static byte OIF_ISHITOBJTO = 3;
	public final static byte OIF_ISHITOBJFROM = 4;
	public final static byte OIF_ISPUSH = 5;
	public final static byte OIF_ISFIXEDANIM = 6;
	public final static byte OIF_ISFIXEDFRAME = 7;
	public final static byte OIF_ISSAVE = 8;
	public final static byte OIF_ISALPHA = 9;

	// object layer type
	final byte OLT_NONE = 0;
	final byte OLT_NORMAL = 1;
	final byte OLT_HALF = 2;
	final byte OLT_ADD = 3;
	final byte OLT_SUB = 4;

	final byte MOV_NONE = 0;
	final byte MOV_RANDOM = 1;
	final byte MOV_ROUTE = 2;
	final byte MOV_TRACK = 3;
	final byte MOV_PCINPUT = 4;

	final byte RAC_NONE = 0;
	final byte RAC_CHASE = 1;
	final byte RAC_ESCAPE = 2;

	// object move info index
	final int OBJECT_ANIM_BASE_TIME = 1 << 12;
	/**
	 * Matches OBJECT_ANIM_BASE_TIME = 1 << 12 = 4096, so shifting right by 12 divides by that
	 * base, e.g. 8192 >> 12 = 2.
	 */
	final int OBJECT_ANIM_BASE_SHIFT = 12;
	final byte OAT_STOP = 0;
	final byte OAT_LOOP = 1;
	final byte OAT_ONES = 2;

	final byte OBJECT_FLAG_MAX = 8;
	final byte OBJECT_MOVE_ROUTE_MAX = 16;

	/**
	 * Each of the three tables has six entries, the same count as the SPD_ codes and the FRQ_
	 * codes, both 0 to 5.
	 */
	final int[] OBJECT_MOVE_SPEED = { 12, 8, 4, 3, 2, 1 };
	final int[] OBJECT_MOVE_ANIM_SPEED = { 25, 37, 50, 100, 100, 100 };
	final int[] OBJECT_MOVE_FREQ = { 1, 2, 3, 5, 10, 100 };

	// module define
	final byte EDAT_NO = 0;
	final byte EDAT_MPT = 1;
	/**
	 * 10 + 1 = 11.
	 */
	final byte EDAT_MAX = 10 + 1;

	// 频率
	final byte FRQ_LOWEST = 0;
	final byte FRQ_LOW = 1;
	final byte FRQ_MIDIUM = 2;
	final byte FRQ_HIGH = 3;
	final byte FRQ_HIGHEST = 4;
	final byte FRQ_ALLWAYS = 5;

	// act mode
	final byte WVF_REPLACE = 0;
	final byte WVF_ADD = 1;
	final byte WVF_SUB = 2;
	final byte WVF_MUL = 3;
	final byte WVF_DIV = 4;
	final byte WVF_MOD = 5;
	final byte WVF_AND = 6;
	final byte WVF_OR = 7;
	final byte WVF_LSHIFT = 8;
	final byte WVF_RSHIFT = 9;

	// com mode
	final byte COMP_EQUAL = 0;
	final byte COMP_NOTEQUAL = 1;
	final byte COMP_OVER = 2;
	final byte COMP_OVEQ = 3;
	final byte COMP_UNDER = 4;
	final byte COMP_UNDEQ = 5;

	// var type
	final byte WVT_FLAG = 0; // 开关操作
	final byte WVT_GLOBAL_VALUE = 1; // 全局变数
	final byte WVT_GLOBAL_STRING = 2; // 全局文字
	final byte WVT_INNER_FLAG = 3; // 内部开关
	final byte WVT_DIR = 4;

	final byte CAM_MODE_NORMAL = 0;
	final byte CAM_MODE_LINK = 1;
	final byte CAM_MODE_LOCK = 2;
	final byte CAM_MODE_STOP = 3;

	final byte CAM_SPEED_BASE = 2;

	final int SOUND_NONE = -1;

	final byte SPD_SLOWLY = 0;
	final byte SPD_SLOW = 1;
	final byte SPD_NORMAL = 2;// mid
	final byte SPD_QUICK = 3;
	final byte SPD_QUICKLY = 4;
	final byte SPD_PROMPT = 5;

	final byte PLACE_ANYWHERE = 0x00;
	/**
	 * MOVE 0x01 and BATTLE 0x02 are distinct bits, so their OR 0x03 covers both, while ANYWHERE is
	 * 0.
	 */
	final byte PLACE_MOVE = 0x01;
	final byte PLACE_BATTLE = 0x02;

	final byte BIDXMAX = 8;
	/**
	 * Slot numbers 0 to 3 with IDXMAX 4 as the count; this byte BTIDX is not one of the BTIDX_
	 * step codes.
	 */
	final byte MAIDX = 0;
	final byte BTIDX = 1;
	final byte MNIDX = 2;
	final byte TSIDX = 3;
	final byte IDXMAX = 4;

	final short MAIDX_INIT_FIRST = 0;
	final short MAIDX_INIT_CHARSET = MAIDX_INIT_FIRST + 0x10;
	final short MAIDX_INIT_DATA = MAIDX_INIT_FIRST + 0x110;
	final short MAIDX_INIT_LOAD = MAIDX_INIT_FIRST + 0x120;
	/**
	 * LOGO_SHOW 0x131 is declared before LOGO_FADE 0x130, so ordering by value puts FADE first.
	 */
	final short MAIDX_TITLE_LOGO_SHOW = MAIDX_INIT_FIRST + 0x131;
	final short MAIDX_TITLE_LOGO_FADE = MAIDX_INIT_FIRST + 0x130;
	final short MAIDX_TITLE_OP_INIT = MAIDX_INIT_FIRST + 0x200;
	final short MAIDX_TITLE_OP_PROC = MAIDX_INIT_FIRST + 0x210;
	final short MAIDX_TITLE_OP_END = MAIDX_INIT_FIRST + 0x220;
	/**
	 * 1 << 13 = 0x2000; the states above it are MAPMOVE 0x2700, TOBATTLE 0x2800, MENU 0x3000,
	 * AROUNDMAP 0x3100, WORLDMAP 0x3200, BATTLE 0x4000, SHOP 0x5000 and DEBUG 0x7000, all within
	 * the positive short limit 0x7fff.
	 */
	final short MAIDX_MAIN = (1 << 13);
	final short MAIDX_TOBATTLE = MAIDX_MAIN + 0x800;
	final short MAIDX_BATTLE = MAIDX_MAIN + 0x2000;
	final short MAIDX_MAPMOVE = MAIDX_MAIN + 0x700;
	final short MAIDX_MENU = MAIDX_MAIN + 0x1000;
	final short MAIDX_WORLDMAP = MAIDX_MAIN + 0x1200;
	final short MAIDX_AROUNDMAP = MAIDX_MAIN + 0x1100;

	final short MAIDX_SHOP = MAIDX_MAIN + 0x3000;
	final short MAIDX_DEBUG = MAIDX_MAIN + 0x5000;
	// SAVE LOAD

	final short MNIDX_MAIN = 0x0000;

	/**
	 * The (short) cast makes 0x8100 equal -32512, and the sums below stay negative, e.g.
	 * MNIDX_SAVE_YN is -32496, the 16-bit pattern 0x8110.
	 */
	final short MNIDX_SAVE = (short) 0x8100;
	final short MNIDX_SAVE_YN = MNIDX_SAVE + 0x10;

	final short MNIDX_SAVE_MESSAGE = MNIDX_SAVE + 0x1;
	final short MNIDX_SAVEING = MNIDX_SAVE + 0x20;
	final short MNIDX_SAVE_OK = MNIDX_SAVE + 0x30;

	// SAVE LOAD

	final short MNIDX_LOAD = (short) 0x8200;
	final short MNIDX_LOAD_YN = MNIDX_LOAD + 0x10;
	/**
	 * Adding MAIDX_INIT_FIRST (0) leaves MNIDX_LOAD + 0x20, the pattern 0x8220.
	 */
	final short MNIDX_LOADING = MAIDX_INIT_FIRST + MNIDX_LOAD + 0x20;

	// /////////////////////////option
	final short MNIDX_OPTION = MNIDX_LOAD + 0x100;

	// //////////////////////////title
	final short MNIDX_TITLE_F = MNIDX_LOAD + 0x240;
	/**
	 * Title save codes hang off TITLE_YN 0x8400: SAVE_YN 0x8410, SAVE_LIST 0x8420, SAVE_L_YN
	 * 0x8421, SAVEING 0x8422, SAVE_OK 0x8423, SAVE_MSG 0x842f, with TITLE_F at 0x8440; all are
	 * negative as shorts.
	 */
	final short MNIDX_TITLE_YN = MNIDX_LOAD + 0x200;
	final short MNIDX_TITLE_SAVE_LIST = MNIDX_TITLE_YN + 0x20;
	final short MNIDX_TITLE_SAVE_OK = MNIDX_TITLE_YN + 0x23;
	final short MNIDX_TITLE_SAVE_YN = MNIDX_TITLE_YN + 0x10;
	final short MNIDX_TITLE_SAVE_L_YN = MNIDX_TITLE_YN + 0x21;
	final short MNIDX_TITLE_SAVE_MSG = MNIDX_TITLE_YN + 0x2f;
	final short MNIDX_TITLE_SAVEING = MNIDX_TITLE_YN + 0x22;

	// //////////////////////////////TITLE 02
	final short MAIDX_TITLE_INIT = (1 << 12);
	/**
	 * Title codes stay between 0x1000 and 0x1510, below MAIDX_MAIN: PREFADE 0x1010, MENU 0x1020,
	 * VOICE_YN 0x1021, CLEARNEW_YN 0x1030, TONAMEINPUT 0x1040.
	 */
	final short MAIDX_TITLE_MENU = (MAIDX_TITLE_INIT + 0x20);
	final short MAIDX_TITLE_PREFADE = (MAIDX_TITLE_INIT + 0x10);
	final short MAIDX_TITLE_TONAMEINPUT = (MAIDX_TITLE_MENU + 0x20);
	final short MAIDX_TITLE_CLEARNEW_YN = (MAIDX_TITLE_MENU + 0x10);
	final short MAIDX_TITLE_CLEARNEW_LIST = MAIDX_TITLE_INIT + 0x120;

	final short MAIDX_TITLE_CLEARNEW_OK = MAIDX_TITLE_INIT + 0x130;
	/**
	 * By value LOAD_LIST 0x1100 and LOAD_OK 0x1110 come just before CLEARNEW_LIST 0x1120 and
	 * CLEARNEW_OK 0x1130.
	 */
	final short MAIDX_TITLE_LOAD_LIST = (MAIDX_TITLE_INIT + 0x100);
	final short MAIDX_TITLE_LOAD_OK = (MAIDX_TITLE_INIT + 0x110);

	final short MAIDX_TITLE_OPTION = MAIDX_TITLE_INIT + 0x300;
	final short MAIDX_TITLE_TOMAPMOVE = MAIDX_TITLE_INIT + 0x200;
	final short MAIDX_TITLE_TOOP = MAIDX_TITLE_TOMAPMOVE + 0x10;

	final short MAIDX_TITLE_WEB = (MAIDX_TITLE_INIT + 0x400);
	final short MAIDX_TITLE_AD = (MAIDX_TITLE_INIT + 0x400 + 0x10);

	final short MAIDX_TITLE_EXIT_YN = (MAIDX_TITLE_INIT + 0x500);
	final short MAIDX_TITLE_EXIT_OK = (MAIDX_TITLE_INIT + 0x510);

	final short MAIDX_TITLE_VOICE_YN = (MAIDX_TITLE_MENU + 0x01);

	/**
	 * With MINSTEP 20 below MAXSTEP 50, the range between them spans 50 - 20 = 30 steps.
	 */
	final int MAP_ENCOUNT_MAXSTEP = 50;
	final int MAP_ENCOUNT_MINSTEP = 20;


	/**
	 * In value order the 0x71xx block reads END_WIN 0x7100, GOLD 0x7110, EXP 0x7111, TP 0x7112,
	 * END_UP_CHECK 0x7120, END_LV_UP 0x7130, PASSIVE_GET 0x7140 and ITEM 0x7150.
	 */
	public final static short BTIDX_END_RESULT_GOLD = 0x7110;
	public final static short BTIDX_END_RESULT_EXP = 0x7111;

	public final static short BTIDX_END_RESULT_TP = 0x7112;
	public final static short BTIDX_END_RESULT_ITEM = 0x7150;

	public final static short BTIDX_END_PASSIVE_GET = 0x7140;

	/**
	 * Menu codes use the top digits for the screen and the next for sub-steps, e.g. SKILL 0x2000
	 * with DETAIL 0x2100, TARGET 0x2200 and ERROR_MSG 0x2300; 0x1000 is also BTIDX_BATTLE_FIRST
	 * and MAIDX_TITLE_INIT, so a code only means something together with its family.
	 */
	public final static short MNIDX_SKILL = 0x2000;
	public final static short MNIDX_ITEM = 0x1000;
	public final static short MNIDX_TABLET = 0x4000;
	public final static short MNIDX_EQUIP = 0x3000;
	public final static short MNIDX_HELP = 0x7000;
	public final static short MNIDX_SYSTEM = 0x0100;
	public final static short MNIDX_CHAR = 0x0200;
	public final static short MNIDX_PARTY = 0x5700;
	public final static short MNIDX_SYSTEM_ERROR_M = 0x0110;
	public final static short MNIDX_SHOP = 0x6000;
	public final static short MNIDX_SKILL_DETAIL = 0x2100;
	public final static short MNIDX_SKILL_TARGET = 0x2200;
	public final static short MNIDX_SKILL_ERROR_MSG = 0x2300;
	public final static short MNIDX_STATUS = 0x5000;
	public final static short MNIDX_MERITPOINT = 0x5100;

	/**
	 * Each is MNIDX_SHOP + (k + 1) * 0x100 for SHOPMENU_ITEM index k, e.g. SHOPMENU_ITEM3 (2)
	 * gives 0x6300.
	 */
	public final static short MNIDX_SHOP_ITEM1 = 0x6100;
	public final static short MNIDX_SHOP_ITEM2 = 0x6200;
	public final static short MNIDX_SHOP_ITEM3 = 0x6300;
	public final static short MNIDX_SHOP_ITEM4 = 0x6400;
	public final static short MNIDX_SHOP_ITEM5 = 0x6500;
	public final static short MNIDX_SHOP_ITEM6 = 0x6600;
	public final static short MNIDX_SHOP_ITEM7 = 0x6700;
	public final static short MNIDX_SHOP_ITEM8 = 0x6800;
	public final static short MNIDX_SHOP_ITEM9 = 0x6900;

	public final static short MNIDX_ITEM_USE = 0x1100;
	public final static short MNIDX_ITEM_TARGET = 0x1200;
	public final static short MNIDX_ITEM_RESULT = 0x1300;
	public final static short MNIDX_ITEM_WARP_LIST = 0x1400;
	/**
	 * Warp sub-steps add 0x10 and 0x20 to WARP_LIST 0x1400, and the dump confirm adds 0x10 to
	 * DUMP_NUM 0x1500.
	 */
	public final static short MNIDX_ITEM_WARP_YN = 0x1410;
	public final static short MNIDX_ITEM_WARP_FADE = 0x1420;
	public final static short MNIDX_ITEM_DUMP_NUM = 0x1500;
	public final static short MNIDX_ITEM_DUMP_YN = 0x1510;
	public final static short MNIDX_ITEM_ERROR_MSG = 0x1600;
	/**
	 * 0x100 falls between MAIDX_INIT_CHARSET 0x10 and MAIDX_INIT_DATA 0x110; the CLEARSAVE codes
	 * fill 0x6000 to 0x6500, between MAIDX_SHOP 0x5000 and MAIDX_DEBUG 0x7000.
	 */
	public final static short MAIDX_INIT_CHECK = (short) (0x100);
	public final static short MAIDX_CLEARSAVE_LIST = (short) (0x6000);
	public final static short MAIDX_CLEARSAVE_YN = (short) (0x6100);
	public final static short MAIDX_CLEARSAVE_MESSAGE = (short) (0x6010);
	public final static short MAIDX_CLEARSAVE_OK = (short) (0x6300);
	public final static short MAIDX_CLEARSAVEING = (short) (0x6200);
	public final static short MAIDX_CLEARSAVE_TOTT = (short) (0x6500);
	public final static short MAIDX_CLEARSAVE_EXIT = (short) (0x6400);

	// main menu
	public final static byte MAINMENU_ITEM = 0;
	public final static byte MAINMENU_PARTY = 1;
	public final static byte MAINMENU_SYSTEM = 2;
	public final static byte MAINMENU_SHOP = 3;
	/**
	 * CHAR1 to CHAR3 are 4, 5 and 6, three entries matching PC_PARTY_MAX 3, so the n-th member
	 * counted from 0 is CHAR1 + n.
	 */
	public final static byte MAINMENU_CHAR1 = 4;
	public final static byte MAINMENU_CHAR2 = 5;
	public final static byte MAINMENU_CHAR3 = 6;

	// scr efc
	public final static byte SKILL_SCREFC_NONE = 0;
	public final static byte SKILL_SCREFC_BLUR_BLACK = 1; // 变暗+blur
	public final static byte SKILL_SCREFC_BLUR_WHITE = 2; // 变亮+blur
	public final static byte SKILL_SCREFC_PILEUP = 3; // 迭加

	public final static byte SKILL_SCREFC_SUB_BLACK = 4;

	public final static byte SKILL_SCREFC_ADD_WHITE = 5; // 变亮
	public final static byte SKILL_SCREFC_ADD_RED = 6; // 染红
	public final static byte SKILL_SCREFC_ADD_BLUE = 7; // 染蓝
	public final static byte SKILL_SCREFC_ADD_YELLOW = 8; // 染黄
	public final static byte SKILL_SCREFC_ADD_GREEN = 9; // 染绿
	public final static byte SKILL_SCREFC_ADD_PURPLE = 10; // 染紫
	public final static byte SKILL_SCREFC_ADD_OCHER = 11; // 染橙

	// skill unique common
	public final static byte SKILL_UNIQUE_WARP = 0;
	public final static byte SKILL_UNIQUE_WEAKPOINT = 1;
	public final static byte SKILL_UNIQUE_RANDOMWEAK = 2;
	/**
	 * -1 marks no unique effect, as the other NONE values do.
	 */
	public final static byte SKILL_UNIQUE_NONE = -1;

	/**
	 * Nine colours, the same count as ELEMENT_MAX; each value fits in 24 bits.
	 */
	final static public int ELEMENT_COLOR[] =
	{ 0xff4040, 0x00ffff, 0xff8040, 0x00ff00, 0xffffff, 0x7f7f7f, 0x00ff80,
			0xffff00, 0x4040ff };

}
