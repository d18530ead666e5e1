/*
 * Runs every screen of the game on one full-screen canvas. Each TickTask run processes the stored
 * key with handleInput, advances the race or ending with updateGame, times the boot screens and
 * repaints, while paint picks one paint method by state. changeState is the one way into a screen:
 * it stops music, drops the cars, entities and images, and then sets up only what the new screen
 * needs. In a race, entities holds every Actor; updateGame moves them and resolves contacts,
 * onCollision and onCarBump turn contacts into damage, goals and phase changes, and paintRace
 * sorts, draws and recycles them. Several int fields, such as progress, counter, goal and
 * selection, mean different things on different screens.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that runs every screen of the game from one 100 ms timer. The paint switch
 * sets what each state shows.
 */
public class RaceCanvas extends FullCanvas {
	/*
	 * 宏定义---------------------------
	 */
	// 画面状态
	static final byte STATE_BOOT = -2; // 第一幅启动画面
	static final byte STATE_LOGO = -1; // 第二幅启动画面
	static final byte STATE_WHITE_LOGO = 0; // 白底logo画面
	static final byte STATE_TITLE = 1; // 标题画面
	static final byte STATE_MENU = 2; // 主菜单画面
	static final byte STATE_GARAGE = 3; // 车库画面（对话、比赛类型选择）
	static final byte STATE_UPGRADE = 4; // 摩托车升级画面
	static final byte STATE_UNUSED = 5; // 未使用
	static final byte STATE_RACE = 6; // 比赛画面
	static final byte STATE_RESULTS = 7; // 比赛结算画面
	static final byte STATE_HELP = 8; // 游戏帮助画面
	static final byte STATE_MUSIC = 9; // 音乐设置画面
	static final byte STATE_ABOUT = 10; // 关于画面
	static final byte STATE_ENDING = 11; // 结局画面
	// 按键值
	static final byte KEY_UP = -1; // 方向上
	static final byte KEY_DOWN = -2; // 方向下
	static final byte KEY_LEFT = -3; // 方向左
	static final byte KEY_RIGHT = -4; // 方向右
	static final byte KEY_FIRE = -5; // OK键
	static final byte KEY_SOFT_LEFT = -6; // 左软键
	static final byte KEY_SOFT_RIGHT = -7; // 右软键
	static final byte KEY_CLEAR = -8; // 清除键
	static final byte KEY_STAR = 42; //*
	static final byte STEP_LIMIT = 18;
	static final byte TRACK_LENGTH = 63;
	static final byte LANE_COUNT = 4;
	// 比赛类型
	static final byte MODE_DESTRUCTION = 0; // 飙车破坏
	static final byte MODE_UNDERGROUND = 1; // 地下车赛（四个对手）
	static final byte MODE_DUEL = 2; // 单挑
	static final byte MODE_TIME_TRIAL = 3;
	static final byte MODE_ARCADE = 4;
	static final byte MODE_LOOP = 5;
	static final byte MODE_FREE = 6;
	static final int RACE_BG_Y = 41;
	static final byte SIDE_LEFT = 1;
	static final byte SIDE_RIGHT = 2;
	static final byte SIDE_BOTTOM = 3;
	static final byte BEHAVIOR_IDLE = 0;
	static final byte BEHAVIOR_DRIVE = 1;
	static final byte SPEED_BAR_MAX = 83; // 速度条的最大长度
	int timeLimit; // 飙车破坏模式的时限（单位0.1秒）
	static final byte HUD_ROW_H = 14;
	static final byte MODE_COUNT = 5;
	static final short ROAD_TOP = 100;
	static final short SPEED_CAP = 100;
	static final short SCREEN_TOP_MARGIN = 170;
	static final byte MENU_RACE_TYPE = 0; // 车库菜单
	static final byte MENU_PAUSE = 1; // 暂停菜单
	static final byte MENU_ITEM_THIRD = 2;
	byte state; // 画面状态
	byte gameMode; // 比赛类型
	byte mapId; // 当前地图ID
	// 引用
	Main main;

	/**
	 * Kept so that stopTimer can cancel the repeating task.
	 */
	TickTask tickTask; // 100ms定时器

	/**
	 * The camera target: cameraX follows its speed each tick, and startSlide and updateSlide
	 * measure the on-screen offset as focusCar.posX - cameraX.
	 */
	Fighter focusCar; // 镜头跟随的车
	Fighter playerCar; // 主角车
	Fighter[] cars; // 对手车
	Random random; // 随机数产生器
	/**
	 * changeState sets this to null on every switch and creates a new Vector only for STATE_RACE.
	 * paintRace's sort also reorders it every frame.
	 */
	Vector entities; // 场景中的所有物体
	MusicPlayer audio; // 音乐
	boolean inMenu; // 是否显示菜单
	/**
	 * World x of the screen's left edge. An actor at posX is drawn at posX - cameraX.
	 */
	int cameraX; // 镜头的x
	int recycleX; // 物体回收的左边界
	int playerDistance; // 主角行驶距离
	int slideTarget; // 镜头滑动目标
	/**
	 * Reused per screen: the race length in the underground and duel modes, the distance since the
	 * last traffic refill in destruction mode, the tip page on the main menu, the page on help and
	 * about, and the text y in the ending.
	 */
	int progress;
	/**
	 * Reused: damage points toward the next spawnExtras in destruction mode, the player's place (1
	 * + rivals ahead) in underground and duel races, and the 0/1 frame toggle in the ending.
	 */
	int counter;
	int spawnCount; // 已引出的警察数量
	int durability; // 摩托车耐久度
	/**
	 * Career target count, counted down or compared: items of kind 0 left to hit in stage 0,
	 * obstacles and police to draw out in stage 3, and rivals left to knock down in stage 6.
	 */
	int goal;
	int bonus;
	/**
	 * Counts the player contacts that pass onCollision's checks. paintResults weighs each one at
	 * 13 skill points.
	 */
	int hitCount;
	/**
	 * Camera step per tick while sliding, either +4 or -4.
	 */
	byte slideSpeed;
	/**
	 * 0 waits for the start key, 1 is racing, 2 is time up, 3 is a broken bike, 4 is a free-race
	 * win, 5 is a loss and 6 is a finished career task.
	 */
	byte phase; // 比赛阶段
	byte policeCount; // 场上的警车数量
	boolean sliding;
	boolean statsPending;

	Image backImage;
	Image titleImage;
	short screenW; // 屏幕宽
	short screenH; // 屏幕高
	short charWidth; // 每行字数
	short mapW; // 地图宽度
	short mapH; // 地图高度
	/**
	 * World x where the first of the two background copies starts. paintScrollBg moves it forward
	 * by mapW as the camera passes.
	 */
	private int bgBaseX;
	/**
	 * Random 0..38 offset into the source of the minimap sprite, picked once per race.
	 */
	private int bgOffset;
	/**
	 * Length in pixels of the cyan HUD line at y 9. It starts full at SPEED_BAR_MAX and refills in
	 * updateGame.
	 */
	int speedBar;
	/**
	 * 0 means no warning. flagEvent sets it to a lane number and paintRace clears it after drawing
	 * one band.
	 */
	int flashRow;
	int flashType;
	/**
	 * The last key pressed, kept until the next tick's handleInput. A second press within the same
	 * 100 ms overwrites the first.
	 */
	int keyCode;
	/**
	 * Counts only ticks in which running is true. In a race it is the elapsed time in tenths of a
	 * second, and on the boot screens it times each one.
	 */
	int tickCount;
	/**
	 * Reused per screen. On the upgrade screen it packs the viewed part into bits 7-6 and the
	 * three viewed levels into bits 5-4, 3-2 and 1-0.
	 */
	int selection;
	/**
	 * Cycles 0..9, one step per paint. Blinking items are drawn only while it is below 5, so they
	 * are shown half the time.
	 */
	int blinkTick;

	/**
	 * Set as a side effect of paintUpgrade to the price of the viewed part and level. handleInput
	 * charges it on purchase.
	 */
	int price;
	int moneyBonus;
	int fameBonus;
	/**
	 * While true, TickTask advances tickCount. Races set it on start and clear it when they end.
	 */
	boolean running;
	/**
	 * True while the title or main-menu slide-in is still animating. Keys are ignored on those
	 * screens until it clears.
	 */
	boolean introActive;
	boolean showingRecord;
	boolean showingSave;
	boolean loading;
	// 切换画面的效果
	static final byte TRANS_NONE = 0;
	static final byte TRANS_ZOOM = 1;
	static final byte TRANS_WIPE = 2;
	static final byte TRANS_TILES = 3;
	static final byte TRANS_BLINK = 4;
	/**
	 * True until TickTask has revealed the new screen piece by piece through partial repaints.
	 */
	boolean transitioning;
	byte transitionType;
	/**
	 * For the zoom and wipe effects, the width of the revealed area. For the tiles effect, the x
	 * of the next block, with transitionY as its row.
	 */
	int transitionPos;
	int transitionY;

	static final byte SLOT_NONE = -1;
	static final byte SLOT_ZERO = 0;
	static final byte SLOT_ONE = 1;
	static final byte SLOT_TWO = 2;
	static final byte SLOT_THREE = 3;
	static final byte SLOT_FOUR = 4;
	static final byte SLOT_FIVE = 5;
	static final byte SLOT_SIX = 6;
	static final byte ZONE_NONE = 0;
	static final byte ZONE_ONE = 1;
	/**
	 * Index of the last accepted task, -1 before the first. Task data for the next offer is read
	 * at stage + 1.
	 */
	byte stage; // 当前任务
	byte subState; // 0无对话，1任务开始对话，2任务完成对话
	/**
	 * 1 once a task's start dialogue has been read and until that task is completed. It makes
	 * advanceStage offer the task again and blocks the next offer.
	 */
	byte pendingStage;
	byte portrait; // 对话头像
	int dialogIndex; // 当前对话
	int textOffset; // 当前对话已显示的字数
	/**
	 * advanceStage offers task k when fame exceeds entry k. For example, with stage -1, fame must
	 * pass 100 to unlock task 0.
	 */
	short[] stageThresholds = { 100, 250, 400, 550, 700, 850, 1000 };
	/**
	 * Money and fame added by advanceStage when the task at the same index is completed.
	 */
	short[][] stageRewards = {{150,50},{220,50},{300,50},{300,50},{0,0},{0,0},{0,0}};
	// 头衔名称
	String[] driverNames = {"无名小卒","夜市混混","车街头目","西区车神","赤胆飙侠",
							"带头大哥","女警杀手","幸福叛徒"};
	final static byte OPTION_A = 0;
	final static byte OPTION_B = 1;
	final static byte OPTION_C = 2;
	boolean hasTask;
	/**
	 * Set only by picking the task item in the race-type menu, and cleared by each return to the
	 * garage. It switches the race setup, goals and result handling to the current stage's rules.
	 */
	boolean careerMode;
	/**
	 * Labels of the four garage icons, indexed by selection 0..3.
	 */
	String[] menuLabels = {"升级自己的摩托车","查看自己的经历","保存当前记录","选择比赛类型"};

	// 任务表：比赛类型、开始对话、开始对话结束、完成对话、完成对话结束、地图
	short[][] stageTable = {
			{ 0, 0, 1, 2, 2, 2 },
			{ 2, 3, 4, 5, 5, 2 },
			{ 1, 6, 9, 10, 10, 1 },
			{ 0, 11, 14, 15, 17, 2 },
			{ 2, 18, 28, 29, 33, 3 },
			{ 1, 34, 40, 41, 44, 1 },
			{ 1, 45, 46, 47, 52, 2 },
		};
	// 每句对话的头像
	byte[] dialogPortraits = { 0, 2, 0, 0, 2, 0, 0, 2, 0, 2, 0, 0, 2, 0, 2, 0, 2,
			0, 3, 2, 0, 2, 0, 2, 4, 2, 4, 2, 4, 1, 2, 0, 2, 0, 0, 2, 0, 2, 3,
			1, 2, 1, 2, 1, 2, 3, 2, 0, 1, 2, 1, 2, 0 };

	/**
	 * Lines are reached through stageTable. Columns 1 and 2 bound the start dialogue, columns 3
	 * and 4 the completion dialogue, and dialogPortraits holds the portrait for the same index.
	 */
	String[] dialogTexts = {
	/*0*/"真是靠不住，平时吹牛说怎么用飙车的英姿泡上女警的。"
			+ "真碰到警察就吓得把我的货乱丢，麻烦你去城里找找吧。"
			+ "看到垃圾桶就撞翻找找，听说警察也在找，尽快吧！",
	/*1*/"没问题，我平时都用这个练习车技与忍耐力。",
	/*2*/"好小子不错！你的奖励：金钱+150，声望+50",
	/*3*/"小伙子看你车耍得挺不错的，就提前让你上我的赌车局试试。"
			+ "你第一个对手是这区的阿标，他耍起车来可是能让女人的尖叫压过引擎的声音，哈哈。",
	/*4*/"哼，我会让他尖叫到爆掉车灯的。",
	/*5*/"好小子不错！哈哈。你的奖励：金钱+220，声望+50",
	/*6*/"你来得正好，其它几区的想一起搞个比赛评第一车手出来，我这区就你去吧。哈哈！到时我们也可以委以重任啊。",
	/*7*/"不是有车神阿杜在吗？",
	/*8*/"请已经成名的流氓办事报酬比较高嘛，相对还是从小混混里选性价比好点哈。",
	/*9*/" ……",
	/*10*/"以后就你啦，好好干。你的奖励：金钱+300，声望+50",
	/*11*/"哈哈～车神来了。",
	/*12*/"前面加廉价两字更贴切点。",
	/*13*/"不要这么说吧，这次有大任务交给你啊！明天有个活动，所以想让你去别处吸引下警察的注意力。不多，引十几个警察来围你就行。",
	/*14*/"（居然是这种差事）……",
	/*15*/"你真行这都能办到。我隔着街都能听到警察的惊吓声！",
	/*16*/"老实说那是我在喊……",
	/*17*/"……你的奖励：金钱+300，声望+50",
	/*18*/"听说我们上次玩的太嚣张了，据说警察从外面调飞车探长雷兰来追捕我们。好像注意上了那个叫阿昆的了。",
	/*19*/"……",
	/*20*/"哈哈，车神快来我这边。把这个名单交给东区的龙头老大。",
	/*21*/"不好吧，他们说警方都注意到我了。",
	/*22*/"没你不行啊，他们听说雷兰探长来了。卖车的卖车，改行的改行。没一点流氓的骨气！",
	/*23*/"（唉！！）……",
	/*24*/"去哪，小子？我注意你很久了，跟我去趟警局。",
	/*25*/"难道你是……",
	/*26*/"我就是飞车探长雷兰！！",
	/*27*/"你声音好好听，头盔下的脸蛋儿也一定非常漂亮吧。",
	/*28*/"你……流氓！看我怎么教训你！",
	/*29*/"呜呜呜，追不上了。",
	/*30*/"好漂亮好可爱，哇！",
	/*31*/"太丢人了，居然回头看女人入迷被香蕉皮滑倒。还好老大天赋异禀，字迹难认。不然要保释你可就难了。",
	/*32*/"对了，我摔倒的时候，她破泣而笑了。",
	/*33*/"……没的救了。以后休想再得到奖励！",
	/*34*/"来得正好，我们在警方的卧底出大事了！嘘嘘时不小心给夹到了，你要顶他参加这届的警队车技大赛。",
	/*35*/"不用这么麻烦吧。不是有警医看的吗？",
	/*36*/"不行！他那个上面有我们黑帮的纹身！！",
	/*37*/"真爷们儿……",
	/*38*/"本次警队车技大赛马上就要开始咯，优胜者将能获我们的警花雷兰香吻一个。哈哈，大家加油！",
	/*39*/"警长你怎么不经人家同意就这样啊……",
	/*40*/"（一定要获得第一）拼了",
	/*41*/"怎么是你？信不信我把你头盔脱下来叫人带你走？",
	/*42*/"你好可爱，上次开始我就忘不了你。就假装亲我下吧，我为了你才偷偷混进来的……",
	/*43*/"你！算了吧，便宜你这流氓一次……",
	/*44*/"呼！好软，此生无憾了。",
	/*45*/"听说上次的名单给认出来了，还好老大早有准备，耍了一道，还把那个雷兰女警给捉了。"
			+ "今晚老大要我们四个开摩托押小货车把人带过去，阿昆你也去。",
	/*46*/"为兄弟可以两肋插刀（为女人可以插兄弟两刀。我的爱神，我一定会救你的!）",
	/*47*/"别打我老头子，你们年轻人冲劲大。我也只是代劳开个货车，你们快走吧。",
	/*48*/"你为什么要救我？",
	/*49*/"因为你笑的样子好可爱，我希望能逗你笑一辈子。",
	/*50*/"你好坏，我要捉你。",
	/*51*/"你早已将我囚禁在心里。",
	/*52*/"哦，上帝。" };
	// 任务目标
	String[] objectives = {
			"规定时间内撞坏５个垃圾桶",
			"单挑阿标，获得胜利",
			"在比赛中获得第一名",
			"规定时间内引出15名警察",
			"单挑探长雷兰，获得胜利",
			"在警队车技大赛中获得第一名",
			"比赛中撞倒所有赛车"
	};

	// 关于
	String[][] aboutLines = { {"开发商：", "示例软件工作室", "www.studio.example",
			"电话：", "000-00000000", "E-mail：", "contact@studio.example" },
			{ "开发商：", "示例软件工作室", "开发小组成员：", "策划：张三", "美术：李四",
					"程序：王五" } };

	// 游戏帮助说明
	String helpLines[][] = {
			{ "游戏说明", "", "戴上头巾，脚踩油门。", "伴随刺耳的尖叫与音乐",
					"驾御摩托在夜街狂飙。", "以高超车技在黑道占下", "一席之地从街头混混成",
					"为带头大哥，最终掳获", "女警司的芳心，成为一", "代车神。" },
			{ "操作说明", "", "菜单中", "确定：左软键或OK键", "返回：右软键", "游戏中",
					"移动：上/下键或2/8键", "刹车：左键或4键", "加速：OK键或5键",
					"调出菜单：左软键" } };

	// 结局文字
	String[] endingLines = { "为了怀中的美女警司雷兰你", "毅然叛出黑帮。各大佬暴怒",
			"，江湖联名下追杀令，但手", "下兄弟因仰慕一代车神你的", "事迹。见面也装作不认识反", "而四处给以方便。半年后你",
			"最终答应任全国警司机车总", "教练一职并最终与雷兰在两", "人相识的皇后大道举行婚礼", "。警方怕黑帮来捣乱派强大",
			"警力保护，而黑帮兄弟因仰", "慕昔日的车神纷纷前来道贺", "。整个皇后大道挤满了警司", "与黑帮的摩托车队，却相安",
			"无事一同跟在婚车后。鸣起", "车笛给以真诚的祝福。事后", "多方报道，被众人津津乐道", "引为一段佳话……", "",
			"(完)" };

	// 新手提示
	String[] tipLines = { "小鬼，新来的吧。想在这里", "立足，实力、耐力固然必不", "可少，但名声更加重要，只",
			"有名声高，才能让你一步步", "的前进。当名声到100的时", "候，就会有人找上你。努力", "锻炼自己吧！", };

	static final byte SPRITE_RECT = 0;
	static final byte SPRITE_ONE = 1;
	// SPRITE_RECT_TABLE 的索引
	static final byte SPRITE_ZERO_B = 0;
	static final byte SPRITE_ONE_B = 1;
	static final byte SPRITE_TWO = 2;
	static final byte SPRITE_THREE = 3;
	static final byte SPRITE_EIGHT = 8;
	static final byte SPRITE_NINE = 9;
	static final byte SPRITE_TEN = 10;
	static final byte SPRITE_ELEVEN = 11;
	static final byte SPRITE_TWELVE = 12;
	static final byte SPRITE_THIRTEEN = 13;
	static final byte SPRITE_FOURTEEN = 14;
	static final byte SPRITE_FIFTEEN = 15;
	static final byte SPRITE_SIXTEEN = 16;
	static final byte SPRITE_SEVENTEEN = 17;
	static final byte SPRITE_EIGHTEEN = 18;
	static final byte SPRITE_NINETEEN = 19;
	static final byte SPRITE_TWENTY = 20;
	static final byte SPRITE_TWENTY_ONE = 21;
	static final byte SPRITE_TWENTY_TWO = 22;
	static final byte SPRITE_TWENTY_THREE = 23;
	static final byte SPRITE_TWENTY_FOUR = 24;
	static final byte SPRITE_TWENTY_FIVE = 25;
	static final byte SPRITE_TWENTY_SIX = 26;
	static final byte SPRITE_TWENTY_SEVEN = 27;
	static final byte SPRITE_TWENTY_EIGHT = 28;
	static final byte SPRITE_TWENTY_NINE = 29;
	static final byte SPRITE_THIRTY = 30;
	static final byte SPRITE_THIRTY_ONE = 31;
	static final byte SPRITE_THIRTY_TWO = 32;
	static final byte SPRITE_THIRTY_THREE = 33;
	static final byte SPRITE_THIRTY_FOUR = 34;
	static final byte SPRITE_THIRTY_FIVE = 35;
	static final byte SPRITE_THIRTY_SIX = 36;
	static final byte SPRITE_THIRTY_SEVEN = 37;
	static final byte SPRITE_THIRTY_EIGHT = 38;
	static final byte SPRITE_THIRTY_NINE = 39;
	static final byte SPRITE_FORTY = 40;
	static final byte SPRITE_FORTY_ONE = 41;
	static final byte SPRITE_FORTY_TWO = 42;
	static final byte SPRITE_FORTY_THREE = 43;
	static final byte SPRITE_FORTY_FOUR = 44;
	static final byte SPRITE_FORTY_FIVE = 45;
	static final byte SPRITE_FORTY_SIX = 46;
	static final byte SPRITE_FORTY_SEVEN = 47;
	static final byte SPRITE_FORTY_EIGHT = 48;
	static final byte SPRITE_FORTY_NINE = 49;
	static final byte SPRITE_FIFTY = 50;
	static final byte SPRITE_FIFTY_ONE = 51;
	static final byte SPRITE_FIFTY_TWO = 52;
	static final byte SPRITE_FIFTY_THREE = 53;
	static final byte SPRITE_FIFTY_FOUR = 54;
	static final byte SPRITE_FIFTY_FIVE = 55;
	static final byte SPRITE_FIFTY_SIX = 56;
	static final byte SPRITE_FIFTY_SEVEN = 57;
	static final byte SPRITE_FIFTY_EIGHT = 58;

	// 精灵在图片中的矩形：x, y, 宽, 高
	static short[][] SPRITE_RECT_TABLE = { { 0, 0, 176, 47 }, { 0, 47, 176, 41 },
			{ 0, 93, 95, 23 }, { 95, 92, 81, 37 }, { 0, 116, 73, 26 },
			{ 31, 89, 1, 3 }, { 57, 88, 80, 4 }, { 75, 126, 23, 16 },
			{ 0, 0, 176, 53 }, { 0, 53, 176, 102 }, { 2, 156, 174, 23 },
			{ 176, 0, 118, 26 }, { 176, 26, 118, 26 }, { 176, 52, 44, 29 },
			{ 231, 71, 63, 15 }, { 231, 86, 63, 15 }, { 231, 101, 64, 15 },
			{ 231, 116, 63, 15 }, { 231, 131, 63, 15 }, { 176, 100, 23, 9 },
			{ 194, 81, 15, 17 }, { 176, 82, 17, 14 }, { 204, 98, 25, 9 },
			{ 176, 109, 41, 58 }, { 221, 52, 56, 8 }, { 176, 81, 28, 19 },
			{ 214, 72, 13, 13 }, { 217, 72, 13, 13 }, { 214, 75, 13, 13 },
			{ 217, 75, 13, 13 }, { 243, 160, 50, 18 }, { 0, 36, 114, 22 },
			{ 0, 59, 93, 23 }, { 0, 84, 93, 23 }, { 60, 13, 35, 11 },
			{ 58, 1, 35, 11 }, { 0, 25, 35, 11 }, { 37, 25, 23, 11 },
			{ 0, 13, 23, 11 }, { 62, 25, 47, 11 }, { 25, 13, 35, 11 },
			{ 0, 0, 13, 13 }, { 14, 0, 13, 13 }, { 28, 0, 13, 13 },
			{ 42, 0, 13, 13 }, { 98, 2, 12, 8 }, { 94, 80, 12, 8 },
			{ 94, 89, 12, 8 }, { 99, 12, 12, 12 }, { 94, 98, 19, 4 },
			{ 94, 59, 19, 5 }, { 94, 66, 19, 7 }, { 94, 74, 19, 6 },
			{ 64, 52, 43, 52 }, { 57, 0, 55, 52 }, { 0, 0, 56, 52 },
			{ 0, 52, 50, 52 }, { 232, 146, 21, 14 }, { 254, 146, 21, 14 } };

	RaceCanvas(Main main) {
		this.main = main;
		screenW = (short) getWidth();
		screenH = (short) getHeight();
		// 按两个汉字的宽度计算每行字数
		Font font = Font.getFont(0, 0, 8);
		// Two characters are measured and the result halved, giving one character's width. For
		// example, if the pair is 24 px wide on a 176 px screen, (176 - 8) / 12 = 14 characters
		// per line.
		charWidth = (short) ((screenW - 8) / (font.stringWidth("摩托") >> 1));
		// 播放音乐初始
		audio = new MusicPlayer();
		changeState(STATE_BOOT, TRANS_NONE);
		// The timer below starts with no delay, so every field that the first tick reads must
		// already be set by here.
		random = new Random(); // 随机数初始化
		// 创建定时task,100ms的间隔
		new Timer().scheduleAtFixedRate(tickTask = new TickTask(this), 0, 100);
	}

	// 启动比赛
	boolean startRound(int map) {
		// entities must already hold a fresh Vector, which changeState creates for STATE_RACE; the
		// player goes in first. map is the map number 1..3, which spawnTraffic uses as its
		// difficulty index.
		playerCar = main.playerCar;
		entities.addElement(playerCar);

		playerDistance = 0;
		// 初始参数
		playerCar.speed = 0;
		playerCar.posX = 0;
		playerCar.state = Fighter.STATE_DRIVE;
		playerCar.mode = Fighter.MODE_NONE;
		playerCar.busy = false;
		playerCar.hiding = false;
		// 加载地图
		loadMap(map);
		// mapW and mapH come from the loaded map image. paintScrollBg uses mapW for its wrap, and
		// `& 0xFFFFFF` keeps the random value positive before the modulo, giving 0..38.
		mapW = (short) backImage.getWidth();
		mapH = (short) backImage.getHeight();
		// 随机一个背景偏移值
		bgOffset = (random.nextInt() & 0xFFFFFF) % 39;

		// 初始参数
		bonus = 0;
		hitCount = 0;
		recycleX = 0;
		speedBar = SPEED_BAR_MAX;
		// Damage, bonus and hit counts start from zero for each race, because paintResults reports
		// them afterward.
		main.damage = 0;
		boolean ok;
		// MODE_DUEL and any other value fall through to setupDuel.
		switch (gameMode) {
		case MODE_DESTRUCTION:
			ok = setupDestruction();
			break;
		case MODE_UNDERGROUND:
			ok = setupUnderground();
			break;
		default:
			ok = setupDuel();
			break;
		}
		// Places the camera with the player 42 px from the left edge. The start key later slides
		// it to 18.
		focusCar(playerCar);
		tickCount = 0;
		phase = 0; // 还没开始
		running = false;
		flashRow = 0;
		// Music starts after setup, so the loading notice is drawn over a finished race scene.
		playMusic();
		return ok;
	}

	// 在 start 到 end 之间产生车流
	boolean spawnTraffic(int start, int end) {
		// mapId 1..3 becomes index 0..2 into the per-map tables below, so higher maps have shorter
		// gaps between slots and fewer empty ones.
		int difficultyIndex = mapId - 1;
		int[] emptyChance = { 30, 30, 20 };
		int[] typeSplitRatio = { 60, 50, 60 };
		// 生成间隔
		int[] queueDelta = { 200, 150, 100 };
		int[] mainTypes = { 0, 3, 4 };
		int[] specialTypes = { 1, 2, 5, 6 };
		int spawned = 0;
		// 第一个任务车流小一些
		if (stage == 0 && careerMode) {
			emptyChance[1] = 20;
			typeSplitRatio[1] = 70;
		}
		// Walks slots from start to end in steps of queueDelta. For example, map 2 over 1000..5000
		// gives 27 slots at 1000, 1150, ... 4900, and each one is filled or left empty.
		for (int x = start; x < end; x += queueDelta[difficultyIndex]) {
			// One roll decides both things. Below emptyChance the slot stays empty, below
			// typeSplitRatio it gets a main type, and otherwise a special type. On map 1, rolls
			// 0..29 are empty, 30..59 main and 60..99 special.
			int emptyRoll = ((random.nextInt() & 0xFFFFFF) % 100);
			if (emptyRoll < emptyChance[difficultyIndex]) {
				continue;
			}

			int carKind;
			if (emptyRoll < typeSplitRatio[difficultyIndex]) {
				carKind = mainTypes[(random.nextInt() & 0xFFFFFF) % 3];
			} else {
				carKind = specialTypes[(random.nextInt() & 0xFFFFFF) % 4];
			}

			// Lane is 1..5, passed to respawn together with the slot's x.
			int lane = ((random.nextInt() & 0xFFFFFF) % 5) + 1;
			Rider car = new Rider(main, (byte) carKind);
			car.respawn(x, lane);
			entities.addElement(car);
			spawned++;
		}
		// Always reports success, so startRound's result depends only on this call.
		return true;
	}

	// 在主角前方加障碍物，并从后方放出警车
	void spawnExtras() {
		// Places 1 or 2 obstacles of kind 7 at 300 and 450 units ahead of the player, each in a
		// random lane 1..5.
		int count = (random.nextInt() & 0xFFFFFF) % 2 + 1;
		for (int i = 0; i < count; i++) {
			Rider car = new Rider(main, (byte) 7);
			car.respawn(playerCar.posX + 300 + i * 150, (random
					.nextInt() & 0xFFFFFF) % 5 + 1);
			entities.addElement(car);
		}
		// At most two police cars at once. onCollision lowers policeCount when one is knocked
		// out.
		if (policeCount < 2) {
			// The police car starts 150 units behind the player, with speed parameters based on
			// the player's topSpeed, so it can catch up.
			Fighter police = new Fighter(main, Fighter.KIND_POLICE);
			police.setup(Main.IMG_MOTO2, (byte) 1, 3);
			police.setSpeedParams(Main.accelTable[3][0], Main.accelTable[3][1],
					playerCar.topSpeed + 5, playerCar.topSpeed);
			police.fleeRow = (random.nextInt() & 0xFFFFFF) % 3;
			police.posX = playerCar.posX - 150;
			police.ready = false;
			entities.addElement(police);
			police.changeState(1, 1);
			policeCount++;
		}
		// Adds the obstacles plus one, even when no police car was added because two were already
		// on the road.
		spawnCount += count + 1;
		// For stage 3 the count is clamped to goal, so that updateGame's exact spawnCount == goal
		// test still fires when a batch jumps past it.
		if (stage == 3 && careerMode && spawnCount > goal) {
			spawnCount = goal;
		}
	}

	// 飙车破坏模式
	boolean setupDestruction() {
		playerCar.setColumn(1);
		progress = 0;
		counter = 0;
		spawnCount = 0;
		// 11 durability points match the 11 px HUD gauge, which paintHud fills red from the top as
		// durability drops.
		durability = 11;
		// timeLimit is in ticks: 1200 is 120 seconds, and 3000 gives stage 3 five minutes.
		timeLimit = 1200;
		policeCount = 0;

		if (stage == 0 && careerMode) {
			goal = 5;
		} else if (stage == 3 && careerMode) {
			goal = 15;
			timeLimit = 3000;
		}
		// Fills the first stretch. updateGame refills the next 5000 units each time progress
		// passes 5000.
		return spawnTraffic(1000, 5000);
	}

	// 地下车赛：四个对手
	boolean setupUnderground() {
		playerCar.setColumn(1);
		int carKind;
		// Stage 5 makes every rival a police car. Stage 6 overrides this per car with a random
		// kind of 10 or 11.
		if (stage == 5 && careerMode) {
			carKind = Fighter.KIND_POLICE;
		} else {
			carKind = 10;
		}

		// Four rivals take setup slots 2..5, and each gets a random acceleration row from
		// accelTable.
		cars = new Fighter[4];
		for (int index = 0; index < 4; index++) {
			if (careerMode && stage == 6) {
				cars[index] = new Fighter(main,
						(random.nextInt() & 0xFFFFFF) % 2 + 10);

			} else {
				cars[index] = new Fighter(main, carKind);
			}
			cars[index].setup(Main.IMG_MOTO2, (byte) 1, index + 2);
			cars[index].changeState(0, 1);

			int lane = (random.nextInt() & 0xFFFFFF) % 3;
			// 对手速度在主角附近浮动
			int span = playerCar.topSpeed >> 2;
			int offset = (random.nextInt() & 0xFFFFFF) % span - (span >> 1);
			cars[index].setSpeedParams(Main.accelTable[lane][0],
					Main.accelTable[lane][1], playerCar.topSpeed + offset, 5);
			cars[index].fleeRow = (random.nextInt() & 0xFFFFFF) % 3;

			entities.addElement(cars[index]);

		}
		// 比赛总长
		progress = 10000;
		// counter is the player's place, starting at 1.
		counter = 1;

		// Stage 6 is won by knocking down all four rivals. onCarBump counts goal down to 0.
		if (careerMode && stage == 6) {
			goal = 4;
		}
		return spawnTraffic(1000, progress);

	}

	// 单挑
	boolean setupDuel() {
		// Only career stages 1 and 4 have MODE_DUEL in stageTable, and each picks its own rival
		// kind, acceleration row and race length.
		playerCar.setColumn(2);

		cars = new Fighter[1];
		// Rival speed is topSpeed + 0..4, so the duel rival is never slower than the player's cap.
		int offset = (random.nextInt() & 0xFFFFFF) % 5;
		if (stage == 1) {
			cars[0] = new Fighter(main, 11);
			cars[0].setup(Main.IMG_MOTO2, (byte) 1, 3);
			cars[0].changeState(0, 1);
			cars[0].setSpeedParams(Main.accelTable[1][0],
					Main.accelTable[1][1], playerCar.topSpeed + offset, 5);
			cars[0].fleeRow = (random.nextInt() & 0xFFFFFF) % 3;

			// The stage 1 duel is 5000 units long, half of the stage 4 duel.
			progress = 5000;
		} else if (stage == 4) {
			cars[0] = new Fighter(main, Fighter.KIND_POLICE);
			cars[0].setup(Main.IMG_MOTO2, (byte) 1, 3);
			cars[0].changeState(0, 1);
			cars[0].setSpeedParams(Main.accelTable[2][0],
					Main.accelTable[2][1], playerCar.topSpeed + offset, 5);
			cars[0].fleeRow = (random.nextInt() & 0xFFFFFF) % 3;

			progress = 10000;
		}

		entities.addElement(cars[0]);
		counter = 1;

		return spawnTraffic(1000, progress);

	}

	// 结局画面的车队
	void setupEnding() {

		// The ending always uses map 3 as its scrolling backdrop.
		loadMap(3);
		mapW = (short) backImage.getWidth();
		mapH = (short) backImage.getHeight();

		cars = new Fighter[6];
		// The player bike sits at x 110 and five convoy bikes behind it. All are drawn without
		// camera offset, so only the background moves.
		cars[0] = new Fighter(main, Actor.KIND_PLAYER);
		cars[0].setup(Main.IMG_MOTO1, (byte) 0, 3);
		cars[0].changeState(7, -1);
		cars[0].posX = 110;

		// 车型与位置
		int[][] convoy = { { 11, 10 }, { 9, 15 }, { 10, 20 }, { 9, 15 },
				{ 10, 10 } };
		// Each convoy entry is a kind and an x, applied to cars 1..5.
		for (int i = 1; i < 6; i++) {
			cars[i] = new Fighter(main, convoy[i - 1][0]);
			cars[i].setup(Main.IMG_MOTO2, (byte) 1, i);
			cars[i].changeState(0, 1);

			cars[i].posX = convoy[i - 1][1];
		}

		// Start y of the scrolling text, near the bottom text window. paintEnding lowers it by
		// one per frame.
		progress = screenH - 7;
		// counter starts the frame toggle that paintEnding flips while the text scrolls.
		counter = 0;
	}

	// stop track timer
	boolean stopTimer() {
		// Stops all further ticks, so no input, updates or repaints happen afterward.
		tickTask.cancel();
		return true;
	}

	// 游戏逻辑
	void updateGame() {
		// Runs every tick outside the race pause menu, including during screen transitions.
		if (state == STATE_RACE) {
			// The size is read once, so actors added later in this tick by spawnTraffic or
			// spawnExtras are first updated on the next tick.
			int carCount = entities.size();
			for (int i = 0; i < carCount; i++) {
				((Actor) entities.elementAt(i)).update();
			}
			// 更新镜头
			cameraX += focusCar.speed;
			// 比赛开始后才处理碰撞与胜负
			if (phase == 1) {
				// Only destruction mode counts distance here. Race modes use progress as the fixed
				// race length.
				if (gameMode == MODE_DESTRUCTION) {
					progress += focusCar.speed;
				}

				// playerDistance is the player's distance, used for the finish test and the HUD.
				playerDistance = focusCar.posX;

				// The slide runs after the camera has followed the car, so it only changes the
				// car's on-screen offset.
				updateSlide();

				// 主角与其他物体的碰撞
				for (int index = 0; index < carCount; index++) {
					// The player is checked against every other actor first, so player contacts
					// resolve before rival contacts in the same tick.
					Actor car = (Actor) entities.elementAt(index);
					if (car != playerCar) {
						playerCar.interact(car);
					}
				}

				// 其他车的碰撞与行为
				for (int index = 0; index < carCount; index++) {
					Actor car = (Actor) entities.elementAt(index);
					// Entities with kind above 8 are cast to Fighter, so only Fighter instances
					// may carry those kinds. Each one is checked against every other entity and
					// then looks for an ambush direction, falling back to the safest lane. A
					// direction of 0 leaves its state unchanged.
					if (car != playerCar && car.kind > Actor.KIND_PLAYER) {
						Fighter enemy = (Fighter) car;
						for (int j = 0; j < carCount; j++) {
							if (index != j) {
								enemy.interact((Actor) entities.elementAt(j));
							}
						}

						byte direction = enemy.findAmbush();
						if (direction == 0) {
							direction = enemy.pickLane();
						}
						if (direction != 0) {
							enemy.changeState(direction, 1);
						}
					}
				}
				switch (gameMode) {
				case MODE_DESTRUCTION:
					// 每行驶5000就刷新一段车流
					if (progress > 5000) {
						// After each 5000 units the counter resets, actors behind the player are
						// marked for recycling, and the next 5000 units of traffic start 200
						// ahead.
						progress = 0;
						// recycleX sits 43 units behind the player. paintRace marks passed objects
						// below it as hit.
						recycleX = playerCar.posX - 43;
						spawnTraffic(playerDistance + 200, playerDistance + 5200);
					}

					// Damage comes from onCollision. Every 80 points brings extra obstacles and
					// police.
					if (counter >= 80) {
						counter = 0;
						spawnExtras();
					}

					// tickCount rises by one per running tick, so the equality is reached exactly
					// once. Time-up is tested before the career goals, so it wins on the same
					// tick.
					if (tickCount == timeLimit) {
						// 时间到了
						phase = 2;
					} else if (careerMode && stage == 0) {
						if (goal == 0) {
							phase = 6;
						}
					} else if (careerMode && stage == 3) {
						if (spawnCount == goal) {
							phase = 6;
						}
					}
					// Any result clears the road except for the player, sets the player to state 5
					// and stops the clock.
					if (phase != 1) {
						entities.removeAllElements();
						entities.addElement(playerCar);
						playerCar.changeState(5, 1);

						running = false;
					}
					break;
				case MODE_UNDERGROUND:
				case MODE_DUEL:
					// recycleX starts at the player and drops to the rearmost rival behind the
					// player, so that rival's nearby traffic survives until it passes.
					recycleX = playerCar.posX;
					// 主角名次
					counter = 1;
					// Four rivals in the underground race, one in a duel. The place is 1 plus the
					// number of rivals whose posX is ahead of the player.
					int num = gameMode == MODE_UNDERGROUND ? 4 : 1;
					for (int i = 0; i < num; i++) {
						if (cars[i].posX > playerCar.posX) {
							counter++;
						}
						else if (cars[i].posX < recycleX) {
							recycleX = cars[i].posX;
						}
					}

					// The margin keeps objects 43 units behind the rearmost racer before
					// recycling.
					recycleX -= 43;
					// 到达终点
					if (progress <= playerDistance) {
						// Crossing the finish in first place is a career completion (6), except in
						// stage 6, which only completes by knocking down every rival, or a free
						// win (4). Any lower place is a loss (5).
						if (counter == 1) {
							if (careerMode) {
								if (stage != 6) {
									phase = 6;
								} else {
									phase = 5;
								}
							} else {
								phase = 4;
							}
						} else {
							phase = 5;
						}
						running = false;
					}
					break;
				}
				// The speed bar refills at most once every 15 ticks while below SPEED_BAR_MAX.
				if (speedBar < SPEED_BAR_MAX && tickCount % 15 == 0) {
					speedBar += main.boostRefill;
				}

			}
		}
		else if (state == STATE_ENDING) {
			// The camera scrolls 15 per tick so the background moves behind the ending convoy.
			cameraX += 15;
		}
	}

	/*
	 * EVENT HANDLING --------------------------------------------------------
	 */
	protected void keyPressed(int keyCode) {
		// Only stores the key. The timer thread handles it on the next tick, so presses are
		// processed at most once per 100 ms.
		this.keyCode = keyCode;
	}

	// 按当前画面处理按键
	void handleInput() {
		// 0 means no key is waiting.
		if (keyCode == 0) {
			return;
		}

		// Keys pressed during a transition are dropped by the clear at the end, so the new screen
		// cannot be skipped mid-reveal.
		if (!transitioning) {
			switch (state) {
			case STATE_BOOT:
			case STATE_LOGO:
			case STATE_WHITE_LOGO:
				// Any key skips a boot or logo screen early. running is cleared first, so that the
				// next boot or logo screen, which sets it again, still ends by itself.
				running = false;
				// Moves to the next state value: BOOT to LOGO to WHITE_LOGO to TITLE.
				changeState((byte) (state + 1), TRANS_NONE);
				break;

			case STATE_TITLE:
				if (introActive)
					break;

				changeState(STATE_MENU, TRANS_NONE);
				break;

			case STATE_MENU:
				if (introActive) {
					break;
				}
				if (!inMenu) {
					// The load-record prompt. The left soft key loads the saved record and exits
					// the app if loading fails, while the right soft key sets stage -1 for a fresh
					// start. Both soft keys then call startGame and enter the garage.
					if (showingSave) {
						if (keyCode == KEY_SOFT_LEFT) {
							if (!main.loadGame()) {
								main.notifyDestroyed();
								return;
							}
						} else {
							stage = -1;
						}
						if (keyCode == KEY_SOFT_LEFT
								|| keyCode == KEY_SOFT_RIGHT) {
							main.startGame();
							showingSave = false;
							changeState(STATE_GARAGE, TRANS_ZOOM);
						}
						keyCode = 0;
						return;
					}

					switch (keyCode) {
					case KEY_SOFT_LEFT:
					case KEY_FIRE:
						if (selection == 0) {
							// New game: if a record store named MOTORECORD exists, the player is
							// asked whether to load it. Otherwise the three-page tips text opens.
							if (main.hasRecords("MOTORECORD")) {
								showingSave = true;
							} else {
								inMenu = true;
								progress = 0;
							}

						} else {
							// Item 4 quits. Items 1..3 open STATE_HELP, STATE_MUSIC and
							// STATE_ABOUT in that order.
							if (selection == 4) {
								main.notifyDestroyed();
								break;
							} else
								changeState((byte) (STATE_HELP + selection - 1),
										TRANS_NONE);
						}
						break;
					// Selection wraps over the five main-menu items 0..4.
					case KEY_DOWN:
						if (selection < 4) {
							selection += 1;
						} else {
							selection = 0;
						}
						break;
					case KEY_UP:
						if (selection > 0) {
							selection -= 1;
						} else {
							selection = 4;
						}
						break;
					}
				} else {
					// 新游戏的提示文字翻页
					if (keyCode == KEY_FIRE || keyCode == KEY_SOFT_LEFT) {
						// Tips have 7 lines at 3 per page, so pages 0..2. Confirming on page 2
						// starts a new game at stage -1.
						if (progress == 2) {
							inMenu = false;
							stage = -1;
							main.startGame();
							changeState(STATE_GARAGE, TRANS_ZOOM);

						} else
							progress++;
					}
				}
				break;

			case STATE_GARAGE:
				// The icon row is active only when no overlay or dialogue is open. Any key first
				// dismisses a save or record overlay.
				if (!inMenu && subState == 0) {
					if (showingSave) {
						showingSave = false;
						keyCode = 0;
						return;
					}
					if (showingRecord) {
						showingRecord = false;
						keyCode = 0;
						return;
					}
					switch (keyCode) {
					case KEY_SOFT_RIGHT:
						changeState(STATE_MENU, TRANS_NONE);
						break;
					case KEY_FIRE:
					case KEY_SOFT_LEFT:
						// Icon 3 opens the race-type menu at item 0. Icon 0 upgrades, 1 shows the
						// record, and 2 saves and then shows the saved notice.
						if (selection == 3) {
							inMenu = true;
							selection = 0;
						} else if (selection == 0) {
							changeState(STATE_UPGRADE, TRANS_TILES);
						} else if (selection == 1) {
							showingRecord = true;
						} else if (selection == 2) {
							main.saveGame();
							showingSave = true;
						}
						break;
					case KEY_RIGHT:
						if (selection < 3) {
							selection += 1;
						} else {
							selection = 0;
						}
						break;
					case KEY_LEFT:
						if (selection > 0) {
							selection -= 1;
						} else {
							selection = 3;
						}
						break;
					}
					break;
				}
				if (inMenu) {
					// 比赛类型菜单
					switch (keyCode) {
					case KEY_SOFT_RIGHT:
						inMenu = false;
						selection = 3;
						break;
					case KEY_SOFT_LEFT:
					case KEY_FIRE:
						// Item 2 starts the current task only when one is offered. Items 0 and 1
						// map directly to MODE_DESTRUCTION and MODE_UNDERGROUND.
						if (selection == 2) {
							if (!hasTask) {
								return;
							}
							careerMode = true;
							// stage already points at the accepted task here, because the start
							// dialogue increments it.
							gameMode = (byte) stageTable[stage][0];
						} else {
							gameMode = (byte) selection;
						}
						changeState(STATE_RACE, TRANS_WIPE);
						break;
					case KEY_DOWN:
						if (selection < 2) {
							selection += 1;
						} else {
							selection = 0;
						}
						break;
					case KEY_UP:
						if (selection > 0) {
							selection -= 1;
						} else {
							selection = 2;
						}
						break;
					}
					break;
				}
				// 对话翻页
				if (keyCode != KEY_FIRE && keyCode != KEY_SOFT_LEFT) {
					break;
				}
				// charWidth * 3 is one page of drawWrapped's three lines. While more than that
				// remains, the key turns the page within the same line.
				if (dialogTexts[dialogIndex].substring(textOffset).length() > charWidth * 3) {
					textOffset += charWidth * 3;
					break;
				}
				if (subState == 1) {
					if (dialogIndex < stageTable[stage + 1][2]) {
						dialogIndex++;
						textOffset = 0;
						loadPortrait();
						break;
					}
					stage++;
					pendingStage = 1;
					subState = 0;
					portrait = 0;
					break;
				}
				if (subState == 2) {
					// The completion dialogue ends at stageTable[stage][4]. Finishing it after
					// stage 6 opens the ending.
					if (dialogIndex < stageTable[stage][4]) {
						dialogIndex++;
						textOffset = 0;
						loadPortrait();
						break;
					}
					subState = 0;
					portrait = 0;
					if (stage == 6) {
						changeState(STATE_ENDING, TRANS_WIPE);
					}
				}
				break;

			case STATE_UPGRADE: {
				// selection 的高两位是当前部件，其余每两位是各部件的等级
				int kind = selection >> 6;
				// For example, selection 73 is 1001001 in binary: part 1, with viewed levels 0, 2
				// and 1.
				int[] upgSlots = { (selection >> 4) & 3, (selection >> 2) & 3,
						selection & 3 };
				// 数字键1~3直接选择部件
				if (keyCode >= 49 && keyCode <= 51) {
					// keyCode - 49 maps '1'..'3' to parts 0..2 and keeps all three viewed levels.
					selection = ((keyCode - 49) << 6)
							| (upgSlots[0] << 4)
							| (upgSlots[1] << 2) | upgSlots[2];
					break;
				}
				switch (keyCode) {
				case KEY_SOFT_RIGHT:
					changeState(STATE_GARAGE, TRANS_ZOOM);
					selection = 0;
					break;
				case KEY_FIRE:
				case KEY_SOFT_LEFT:
					// price was written by paintUpgrade on the last paint, so it matches the part
					// and level shown. Only the level one above the owned level can be bought; any
					// other leaves the money untouched.
					if (main.money >= price) {
						// 只能购买下一级
						if (kind == SLOT_ZERO) {
							if (main.speedLevel + 1 == upgSlots[0]) {
								main.speedLevel = (byte) upgSlots[0];
							} else {
								break;
							}
						} else if (kind == SLOT_ONE) {
							if (main.brakeLevel + 1 == upgSlots[1]) {
								main.brakeLevel = (byte) upgSlots[1];
							} else {
								break;
							}
						} else if (kind == SLOT_TWO) {
							if (main.accelLevel + 1 == upgSlots[2]) {
								main.accelLevel = (byte) upgSlots[2];
							} else {
								break;
							}
						}
						// Money is charged only after one of the part branches has raised the
						// owned level. A level other than owned + 1 leaves through a break first.
						main.money -= price;
						// updateLevel is called after the owned level changes, so the player's
						// bike reflects the purchase.
						main.updateLevel();
					}
					break;
				case KEY_RIGHT:
					// Left and right change only the viewed level, 0..3, of the current part.
					// Nothing is bought until confirm.
					if (upgSlots[kind] < 3) {
						upgSlots[kind]++;
					}
					break;
				case KEY_LEFT:
					if (upgSlots[kind] > 0) {
						upgSlots[kind]--;
					}
					break;
				}
				// The packed value is rebuilt only when a level changed, and keeps the current
				// part in bits 7-6.
				if (keyCode == KEY_RIGHT || keyCode == KEY_LEFT) {
					selection = (kind << 6) | (upgSlots[0] << 4)
							| (upgSlots[1] << 2) | upgSlots[2];
				}
				break;
			}

			case STATE_RACE:
				if (!inMenu) {
					if (phase == 0) {
						// 53 is the '5' key, an alternative to FIRE, as 52, 56 and 50 are '4', '8'
						// and '2' below.
						if (keyCode == KEY_FIRE || keyCode == 53) {
							running = true;
							phase = 1; // 开始比赛
							// Slides the camera until the player sits 18 px from the left edge,
							// showing more of the road ahead.
							startSlide(18);
							playerCar.changeState(1, 1);

							if (gameMode == MODE_UNDERGROUND) {
								for (int i = 0; i < 4; i++) {
									cars[i].changeState(1, 1);
								}
							} else if (gameMode == MODE_DUEL) {
								cars[0].changeState(1, 1);
							}
						}
					} else if (phase == 1) {
						switch (keyCode) {
						case KEY_SOFT_LEFT:
							pauseGame();
							break;

						case KEY_FIRE:
						case 53:
							if (playerCar.hiding) {
								playerCar.changeState(8, 1);
							} else {
								// Boost state 2 is entered only when the player rests exactly at
								// the 18 px offset, that is, not during a camera slide.
								if (playerCar.posX - cameraX == 18) {
									playerCar.changeState(2, 1);
								}
							}
							break;

						case KEY_LEFT:
						case 52:
							// 刹车
							if ((playerCar.state != Fighter.STATE_LANE_UP)
									&& (playerCar.state != Fighter.STATE_LANE_DOWN)) {
								// Braking is skipped during lane changes. Speed is lowered by the
								// purchased brakeStep and clamped at 0.
								playerCar.speed -= main.brakeStep;

								if (playerCar.speed < 0) {
									playerCar.speed = 0;
								}

								if (playerCar.speed < playerCar.topSpeed
										&& !playerCar.hiding) {
									playerCar.changeState(1, 1);
								}

							}

							break;

						case KEY_DOWN:
						case 56:
							playerCar.changeState(4, 1);
							break;

						case KEY_UP:
						case 50:
							playerCar.changeState(3, 1);
							break;
						}
					} else {
						// 比赛结束
						if (keyCode == KEY_FIRE || keyCode == KEY_SOFT_LEFT) {
							// After a free race that did not end in a broken bike, the results
							// screen opens only once the bike has stopped. Career races and broken
							// bikes return straight to the garage.
							if (!careerMode && phase != 3) {
								if (playerCar.speed == 0) {
									changeState(STATE_RESULTS, TRANS_TILES);
								}
							} else {
								changeState(STATE_GARAGE, TRANS_ZOOM);
							}

						}
					}
				} else {
					// 暂停菜单
					switch (keyCode) {
					case KEY_SOFT_RIGHT:
						resumeGame();
						break;
					case KEY_SOFT_LEFT:
					case KEY_FIRE:
						// Pause items: 0 resumes, 1 toggles and saves the volume and then resumes,
						// and 2 quits to the garage.
						if (selection == 2) {
							changeState(STATE_GARAGE, TRANS_ZOOM);
							inMenu = false;
						} else if (selection == 0) {
							resumeGame();
						} else if (selection == 1) {
							// 开关音乐
							if (main.volume == 0)
								main.volume = 1;
							else
								main.volume = 0;

							main.saveVolume();

							resumeGame();
						}
						break;
					case KEY_DOWN:
						if (selection < 2)
							selection += 1;
						else
							selection = 0;
						// Repaints only the menu column, which drawMenuItem draws from screenW -
						// 75, so the new highlight appears at once.
						repaint(screenW - 75, 30, 75, screenH - 60);
						serviceRepaints();
						break;
					case KEY_UP:
						if (selection > 0)
							selection -= 1;
						else
							selection = 2;
						repaint(screenW - 75, 30, 75, screenH - 60);
						serviceRepaints();
						break;
					}
				}
				break;

			case STATE_RESULTS:
				// 领取奖励后回到车库
				main.money += moneyBonus;
				main.fame += fameBonus;

				// moneyBonus and fameBonus were computed by paintResults on its last paint, so the
				// first key on that screen pays them once and leaves.
				changeState(STATE_GARAGE, TRANS_ZOOM);
				break;

			case STATE_HELP:
			case STATE_ABOUT:
				// Help and about each have two pages, 0 and 1. The left soft key toggles between
				// them, and the arrows move only toward the other page.
				if (keyCode == KEY_SOFT_RIGHT)
					changeState(STATE_MENU, TRANS_NONE);
				else if (keyCode == KEY_SOFT_LEFT)
					progress = (progress + 1) % 2;
				else if (keyCode == KEY_LEFT && progress == 1)
					progress = 0;
				else if (keyCode == KEY_RIGHT && progress == 0)
					progress = 1;

				break;

			case STATE_MUSIC:
				// The left soft key turns music on and the right soft key turns it off. Both save
				// the setting and go back to the menu.
				if (keyCode == KEY_SOFT_LEFT || keyCode == KEY_SOFT_RIGHT) {
					if (keyCode == KEY_SOFT_LEFT)
						main.volume = 1;
					else
						main.volume = 0;

					main.saveVolume();
					changeState(STATE_MENU, TRANS_NONE);
				}
				break;

			case STATE_ENDING:
				// Only FIRE or '5' leaves the ending.
				if (keyCode == KEY_FIRE || keyCode == 53) {
					changeState(STATE_GARAGE, TRANS_ZOOM);
				}
				break;
			}
		}
		// Clearing here makes each handled press act once.
		keyCode = 0;
	}

	void loadPortrait() {
		// dialogPortraits is indexed in step with dialogTexts, so this must follow every change of
		// dialogIndex.
		portrait = dialogPortraits[dialogIndex];
	}

	// 警队车技大赛中主角撞倒对手
	void onCarBump(Fighter attacker, Fighter victim) {
		// Only the player's knockdowns in career stage 6 count. The fourth one ends the race as a
		// completed task.
		if (careerMode && stage == 6 && attacker == playerCar) {
			goal--;
			// A rival that is not ready is no longer plotted on the HUD minimap.
			victim.ready = false;
			if (goal == 0) {
				phase = 6;
				playerCar.changeState(5, 1);
				running = false;
			}
		}

	}

	// 切换画面
	void changeState(byte state, byte trans) {
		// Zoom and wipe start with a 10 px revealed area, and tiles start at the top-left block.
		// With TRANS_NONE the next paint shows the whole new screen.
		if (trans != TRANS_NONE) {
			transitioning = true;
			transitionType = trans;
			if (trans != TRANS_TILES) {
				transitionPos = 10;
			} else {
				transitionPos = 0;
				transitionY = 0;

			}
		}

		// Music stops and the references are dropped on every switch, so each screen's paint code
		// reloads its images when it finds them null.
		stopMusic();
		cars = null;
		entities = null;
		backImage = null;
		titleImage = null;
		// The new state is set before its setup, because setup code such as startRound and
		// playMusic reads it.
		this.state = state;
		switch (state) {
		case STATE_BOOT:
		case STATE_LOGO:
		case STATE_WHITE_LOGO:
			// Each boot screen runs the clock from 0. TickTask moves on after 10 ticks, about one
			// second.
			running = true;
			tickCount = 0;
			break;

		case STATE_TITLE:
			introActive = true;
			// transitionPos doubles as the intro animation position. This state and STATE_MENU
			// are only entered without a transition.
			transitionPos = 0;
			// 读取音乐设置
			if (!main.hasRecords("MOTOSET")) {
				main.volume = 1;
				main.saveVolume();
			} else {
				main.loadVolume();
			}

			break;

		case STATE_MENU:
			// Entering the menu resets the money, fame, levels, task flag and race counts, so a
			// loaded record is read only after this.
			main.fame = 0;
			main.money = 0;
			main.speedLevel = main.brakeLevel = main.accelLevel = 0;
			pendingStage = 0;
			main.winCount = main.raceCount = 0;

			if (main.playerCar != null) {
				main.updateLevel();
			}

			introActive = true;
			// Starting at -50 delays the first menu item's slide-in by two frames.
			transitionPos = -50;
			break;

		case STATE_GARAGE:
			// The race-type icon is preselected. advanceStage then reads the phase left by the
			// last race to pay rewards or offer a task.
			dialogIndex = 0;
			textOffset = 0;
			inMenu = false;
			hasTask = false;
			careerMode = false;
			subState = 0;
			selection = 3;
			advanceStage();
			break;

		case STATE_UPGRADE:
			// Opens on part 0 with the owned levels as the viewed levels, so nothing is buyable
			// until a level is raised.
			selection = (main.speedLevel << 4) | (main.brakeLevel << 2)
					| main.accelLevel;
			break;

		case STATE_RACE: {
			// raceCount counts races started and winCount the wins; together they give the
			// garage win rate. statsPending lets paintRace count each race's result once.
			main.raceCount += 1;
			statsPending = true;
			inMenu = false;

			// The Vector starts at capacity 10 and grows by 5 as traffic is added.
			entities = new Vector(10, 5);

			if (playerCar != null)
				playerCar.counters[1] = playerCar.counters[0] = 0;

			int mapId;
			if (careerMode) {
				// Career races use the map in column 5 of stageTable. Free races pick 1..3 at
				// random.
				mapId = stageTable[stage][5];
			} else {
				mapId = ((random.nextInt() & 0xFFFFFF) % 3) + 1;
			}

			if (!startRound(mapId)) {
				main.notifyDestroyed();
			}
			break;
		}

		case STATE_HELP:
		case STATE_ABOUT:
			progress = 0;
			break;

		case STATE_ENDING:
			setupEnding();
			break;
		}

	}

	// 暂停比赛
	void pauseGame() {
		// Opening the pause menu also stops updates, because TickTask skips updateGame while
		// inMenu is set in a race.
		inMenu = true;
		selection = 0;
		stopMusic();
	}

	void resumeGame() {
		inMenu = false;
		playMusic();
	}

	// 先画出“载入音乐”的提示再开始播放音乐
	void playMusic() {
		if (main.volume == 0)
			return;

		// loading makes paintRace draw the notice, and the synchronous repaint puts it on screen
		// before audio.play runs. Meanwhile TickTask drops keys.
		loading = true;
		repaint();
		serviceRepaints();
		audio.play();
		loading = false;
	}

	void stopMusic() {
		if (audio == null)
			return;
		// The null check covers calls made before the constructor has created the player.
		audio.stop();
	}

	// 检查任务完成或新任务出现
	void advanceStage() {
		// A task accepted before the last race stays offered on the return to the garage.
		if (pendingStage == 1)
			hasTask = true;
		// 任务完成，发放奖励
		if (phase == 6) {
			// Completion is handled before new offers, and it resets phase to 0, so the reward is
			// paid once.
			hasTask = false;
			pendingStage = 0;
			subState = 2;
			phase = 0;
			dialogIndex = stageTable[stage][3];
			// For example, completing stage 0 adds 150 money and 50 fame.
			main.money += stageRewards[stage][0];
			main.fame += stageRewards[stage][1];
			loadPortrait();
			return;
		}
		// 声望足够时出现下一个任务
		if (stage < 6 && pendingStage == 0
				&& main.fame > stageThresholds[stage + 1]) {
			// An offer needs no accepted task pending and fame above the next threshold. The start
			// dialogue opens at that task's first line.
			hasTask = true;
			subState = 1;
			dialogIndex = stageTable[stage + 1][1];
			loadPortrait();
		}
	}

	// 记录屏幕外前方即将出现的物体所在的行
	void flagEvent(int x, int lane, int kind) {
		// Marks the row of an object already past the right screen edge but within topSpeed * 20
		// units of the player. paintRace draws the warning band once and clears it.
		int dangerZone = playerCar.topSpeed * 20;
		// Flags only objects beyond the right screen edge and within topSpeed * 20 of the player.
		// For example, topSpeed 40 warns up to 800 units ahead.
		if (x < playerCar.posX + dangerZone && x - cameraX > screenW) {
			this.flashRow = lane;
			this.flashType = kind;
		}
	}

	void loadMap(int mapId) {
		try {

			// Builds a resource name such as "/map2.png" from the id.
			backImage = Image.createImage(new StringBuffer().append("/map")
					.append(mapId).append(".png").toString());

		} catch (IOException e) {
		}
		// mapId is stored for spawnTraffic, which uses it as the difficulty index.
		this.mapId = (byte) mapId;
	}

	void removeDeadEntities() {
		int count = entities.size();
		int idx = 0;
		while (idx < count) {
			Actor obj = (Actor) entities.elementAt(idx);
			// Hit objects of kinds below the player are removed at once, while other kinds stay
			// until they are more than 60 px left of the screen. The index advances only when
			// nothing was removed, because removal shifts later elements down.
			if (obj.hit && (obj.kind < Actor.KIND_PLAYER || obj.posX - cameraX < -60)) {
				entities.removeElement(obj);
				count--;
			} else {
				idx++;
			}
		}
	}

	// 撞到各类物体的破坏值
	static byte[] DAMAGE_VALUES = { 20, 10, 10, 40, 40, 5, 5, 0, 0, 10, 0, 0 };

	// 碰撞得分
	void onCollision(Fighter car, Actor item) {
		// Only the player's contacts during a running race score. Rival contacts and contacts
		// after the finish are ignored.
		if (car != playerCar || phase != 1) {
			return;
		}
		// DAMAGE_VALUES is indexed by kind, so kinds must lie in 0..11.
		main.damage += DAMAGE_VALUES[item.kind];
		if (gameMode == MODE_DESTRUCTION) {
			// Damage points also feed counter, and every 80 of them makes updateGame call
			// spawnExtras.
			counter += DAMAGE_VALUES[item.kind];
			// Obstacles cost 3 durability. From 11 it goes 8, 5, 2, and the fourth hit goes below
			// 0, so it is clamped to 0 and the bike breaks (phase 3).
			if (item.kind == 7) {
				durability -= 3;
				if (durability < 0) {
					durability = 0;
					phase = 3;
				}

			} else if (item.kind == Fighter.KIND_POLICE && gameMode == MODE_DESTRUCTION) {
				// A hiding police car is knocked out and frees a slot for spawnExtras. An ordinary
				// police car costs 1 durability instead.
				if (((Fighter) item).hiding) {
					item.hit = true;
					policeCount--;
				} else {
					durability--;
					if (durability < 0) {
						durability = 0;
						phase = 3;
					}

				}
			}
			// Stage 0 counts down its goal on each item of kind 0, and updateGame ends the task
			// when goal reaches 0.
			if (careerMode && stage == 0 && item.kind == 0) {
				goal--;
			}
		}
		// 镜头回到主角的初始位置
		if ((car.posX - cameraX) != 18) {
			// Any contact that leaves the camera off the resting 18 px offset slides it back.
			startSlide(18);
		}

		// A contact returns the car from state 3 to STATE_DRIVE, and clears busy unless a lane
		// change is in progress.
		if (car.state == 3) {
			car.state = Fighter.STATE_DRIVE;
		}
		if (car.state != Fighter.STATE_LANE_DOWN
				&& car.state != Fighter.STATE_LANE_UP) {
			car.busy = false;
		}

		// Counted after all other effects, for every scoring contact in any mode.
		hitCount++;
	}

	void focusCar(Fighter car) {
		// The car appears 42 px from the left edge, and the background base starts 42 px further
		// left.
		cameraX = car.posX - 42;
		focusCar = car;
		bgBaseX = cameraX - 42;
	}

	void startSlide(int x) {
		sliding = true;
		slideTarget = x;
		// The sign is chosen so the on-screen offset moves toward the target. From 42 to 18 the
		// camera steps +4, reaching it in 6 ticks.
		if (slideTarget > (focusCar.posX - cameraX)) {
			slideSpeed = -4;
		} else {
			slideSpeed = 4;
		}

	}

	void updateSlide() {
		if (sliding) {
			cameraX += slideSpeed;
			boolean completed = false;
			// The step can overshoot the target, so completion tests "passed or reached" in the
			// direction of motion.
			if (slideSpeed > 0) {
				if ((focusCar.posX - cameraX) <= slideTarget) {
					completed = true;
				}
			} else {
				if ((focusCar.posX - cameraX) >= slideTarget) {
					completed = true;
				}
			}

			if (completed) {
				// Snaps to the exact offset, so later checks for an offset of 18 match.
				cameraX = focusCar.posX - slideTarget;
				sliding = false;
			}
		}
	}

	// =========================================================================
	// 绘图
	// =========================================================================
	//logo
	void paintLogo(Graphics g) {
		// All three boot screens show the same centered image, loaded again after each changeState
		// clears backImage. The last one adds a white background.
		if (this.state == STATE_BOOT) {
			if (backImage == null)
				try {
					backImage = Image.createImage("/logo.png");

				} catch (IOException e) {
				}

			g.drawImage(backImage, (screenW - backImage.getWidth()) >> 1,
					(screenH - backImage.getHeight()) >> 1, Graphics.TOP
							| Graphics.LEFT);
		} else if (this.state == STATE_LOGO) {
			if (backImage == null)
				try {
					backImage = Image.createImage("/logo.png");

				} catch (IOException e) {
				}

			g.drawImage(backImage, (screenW - backImage.getWidth()) >> 1,
					(screenH - backImage.getHeight()) >> 1, Graphics.TOP
							| Graphics.LEFT);
		} else {
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, screenW, screenH);

			if (backImage == null)
				try {
					backImage = Image.createImage("/logo.png");

				} catch (IOException e) {
				}
			g.drawImage(backImage, (screenW - backImage.getWidth()) >> 1,
					(screenH - backImage.getHeight()) >> 1, Graphics.TOP
							| Graphics.LEFT);
		}
	}

	// 标题画面
	void paintTitle(Graphics g) {
		// Sprites 8 and 9 slide in from opposite sides. transitionPos grows 25 per paint, so the
		// animation runs per frame, not per tick.
		drawSprite(g, Main.IMG_UI2, 8, screenW - transitionPos, 0);
		drawSprite(g, Main.IMG_UI2, 9, transitionPos - screenW, 53);
		drawSprite(g, Main.IMG_UI2, 8, screenW - transitionPos, 155);

		if (introActive) {
			// The intro ends once transitionPos reaches screenW + 30. On a 176 px screen that is
			// the ninth frame, at 225.
			transitionPos += 25;
			if (transitionPos >= screenW + 30) {
				introActive = false;
			}
		} else {
			if (backImage == null)
				try {
					backImage = Image.createImage("/titleback.png");
					titleImage = Image.createImage("/title.png");
				} catch (IOException e) {
				}

			g.setClip(0, 0, screenW, screenH);
			g.drawImage(backImage, 29, 63, Graphics.TOP | Graphics.LEFT);
			g.drawImage(titleImage, 0, 60, Graphics.TOP | Graphics.LEFT);
			g.setColor(0, 180, 255);
			// The prompt blinks with blinkTick, and introActive must be false before keys leave
			// the title.
			if (blinkTick < 5)
				g.drawString("按任意键继续...", screenW >> 1, screenH - 20,
						Graphics.HCENTER | Graphics.TOP);

			blinkTick = (blinkTick + 1) % 10;
		}
	}

	// 主菜单：五个选项从左侧滑入
	void paintMainMenu(Graphics g) {
		paintBackground(g);
		if (!showingSave) {

			// Each item starts further left and stops at its own x from itemX. transitionPos
			// starts at -50 and grows by 40 per frame. The last item needs 439, so the slide-in
			// takes 13 steps.
			int[] itemX = { 29, 19, 43, 19, 29 };
			int[] slideX = { 0, -117, -210, -313, -410 };
			for (int i = 0; i < 5; i++) {
				// Each item moves with transitionPos until it reaches its own itemX, and is then
				// pinned there.
				if (slideX[i] + transitionPos >= itemX[i]) {
					slideX[i] = itemX[i] - transitionPos;
				}
				drawSprite(g, Main.IMG_UI2, 11, slideX[i] + transitionPos, 19 + 36 * i);
				drawSprite(g, Main.IMG_UI2, 14 + i, slideX[i] + 31 + transitionPos,
						19 + 6 + 36 * i);
			}
			if (introActive) {

				// The intro ends when the fifth item has arrived. Only then does the highlight
				// appear at selection 0.
				if (slideX[4] + transitionPos >= itemX[4]) {
					introActive = false;
					selection = 0;
				}

				transitionPos += 40;
			} else {
				drawSprite(g, Main.IMG_UI2, 12, itemX[selection], 19 + 36 * selection);
			}

			// 新游戏的提示文字
			if (inMenu) {
				g.setClip(0, 0, screenW, screenH);
				g.setColor(0);
				int yAdj = screenH - 58;
				g.fillRect(0, yAdj, screenW, 64);
				g.setColor(250, 250, 0);
				g.drawString("神秘男子：", 4, 2 + yAdj, Graphics.LEFT
						| Graphics.TOP);
				// Page progress shows tip lines progress * 3 onward, at most three. The last page
				// has one line.
				int index = progress * 3;
				int max = Math.min(index + 3, tipLines.length);
				for (int i = index; i < max; i++) {
					g.drawString(tipLines[i], 4, 2 + yAdj + ((1 + i - index) * HUD_ROW_H), Graphics.LEFT 
							| Graphics.TOP);
				}
								
			}

		} else {
			g.setClip(0, 0, screenW, screenH);
			g.setColor(255, 255, 255);
			g.drawString("是否读取记录？", screenW >> 1, screenH - 50,
					Graphics.HCENTER | Graphics.TOP);
			// These labels sit above the soft keys: left loads the record and right starts fresh.
			g.drawChar('是', 5, screenH - 5, Graphics.LEFT | Graphics.BOTTOM);
			g.drawChar('否', screenW - 5, screenH - 5, Graphics.RIGHT
					| Graphics.BOTTOM);
		}
	}

	// 车库画面：四个图标、对话框与比赛类型菜单
	void paintGarage(Graphics g) {
		if (!inMenu) {
			g.setColor(0);
			g.fillRect(0, 0, screenW, screenH);

			if (backImage == null)
				try {
					backImage = Image.createImage("/garage.png");

				} catch (IOException e) {
				}

			if (showingSave) {
				g.setColor(0, 255, 0);
				g.drawString("保存成功！", screenW >> 1, screenH >> 1, Graphics.HCENTER
						| Graphics.BASELINE);
			} else if (showingRecord) {
				// Four record rows centered on the screen. The title index is stage + 1, so stage
				// -1 shows the first name.
				int yLine = (screenH - 64) >> 1;
				g.setColor(0, 255, 0);
				g.drawString(new StringBuffer().append("头衔：")
						.append(driverNames[stage + 1])
						.toString(), 65, yLine, Graphics.LEFT
						| Graphics.TOP);

				g.drawString(new StringBuffer().append("声望：")
						.append(main.fame).toString(), 65, yLine + 16,
						Graphics.LEFT | Graphics.TOP);

				// The win rate is integer percent, for example 3 wins in 7 races gives 42%. Zero
				// races shows 0% to avoid dividing by zero.
				if (main.raceCount == 0) {
					g.drawString("胜率：0%", 65, yLine + 32, Graphics.LEFT
							| Graphics.TOP);
				} else {
					g.drawString(
							new StringBuffer().append("胜率：")
									.append((main.winCount * 100)
											/ main.raceCount).append("%")
									.toString(), 65, yLine + 32, Graphics.LEFT
									| Graphics.TOP);
				}
				int stageIndex;
				// An accepted task counts as the current task number. Otherwise the next task
				// number is shown.
				if (pendingStage == 0) {
					stageIndex = stage + 1;
				} else {
					stageIndex = stage;
				}
				g.drawString(
						new StringBuffer().append("任务：").append(stageIndex)
								.append(" / 7").toString(), 65,
						yLine + 48, Graphics.LEFT | Graphics.TOP);
			} else {

				g.drawImage(backImage, 0, 40, Graphics.TOP | Graphics.LEFT);
				
			}

			g.setColor(7, 0, 97);
			g.fillRect(0, screenH - 48, screenW, 48);
			// 对话头像
			if (portrait == 0) {
				// Portrait 0 uses garage sprite 23 on the left. Other portraits use IMG_UI4 sprite
				// 52 + portrait, right-aligned by its width from the table.
				drawSprite(g, Main.IMG_UI2, 23, 2, screenH - 106);
			} else {
				drawSprite(g, Main.IMG_UI4, 52 + portrait, screenW
						- SPRITE_RECT_TABLE[52 + portrait][2], screenH - 100);
			}
			// 四个图标
			int spacingX = (screenW - 120) / 5;
			// The four 30 px icons share the spare width in five equal gaps. For example, 176 px
			// gives gaps of 11.
			drawSprite(g, Main.IMG_UI2, 19, spacingX + 3, 15);
			drawSprite(g, Main.IMG_UI2, 20, spacingX * 2 + 32 + 5, 7 + 4);
			drawSprite(g, Main.IMG_UI2, 21, spacingX * 3 + 57 + 9, 9 + 4);

			drawSprite(g, Main.IMG_UI2, 22, spacingX * 4 + 80 + 12, 7 + 8);
			g.setClip(0, 0, screenW, screenH);
			g.setColor(200, 200, 00);
			// During a dialogue the text box shows the current page. Otherwise it shows the label
			// of the selected icon.
			if (subState != 0)
				drawWrapped(g, dialogTexts[dialogIndex], screenH - 44,
						textOffset);

			else
				g.drawString(menuLabels[selection], screenW >> 1, screenH - 30,
						Graphics.HCENTER | Graphics.TOP);

			if (!showingRecord && !showingSave) {
				if (blinkTick < 5) {
					// The frame uses the same gap. For example, gap 11 with selection 2 draws at x
					// = 41 * 2 + 11 = 93.
					g.drawRect((spacingX + 30) * selection + spacingX, 5, 30,
							30);
				}

				blinkTick = ((blinkTick + 1) % 10);
			}
		} else {
			g.setClip(0, 0, screenW, screenH);
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, screenW, 40);
			g.fillRect(0, (screenH - 40), screenW, 40);

			g.drawImage(main.images[Main.IMG_TRANSBACK], 0, 40, Graphics.TOP | Graphics.LEFT);
			paintMenuItems(g, MENU_RACE_TYPE);

			// 显示任务目标
			if (selection == 2) {
				// The task objective appears only while item 2 is selected and a task is offered.
				// stage is the accepted task here.
				if (hasTask) {
					g.setClip(0, 0, screenW, screenH);
					drawWrapped(g, objectives[stage], screenH - 36, 0);
				}
			}
		}

	}

	// 摩托车升级画面
	void paintUpgrade(Graphics g) {
		int[][] partYOffsets = { { 0, 0, 0, -2 }, { 0, -1, -2, -2 } };
		// 各部件各等级的价格
		int[][] standardPrices = { { 0, 700, 1000, 1500 },
				{ 0, 680, 950, 1460 },
				{ 0, 600, 900, 1450 } };
		int[] slotId = new int[3];
		int i;
		// Unpacks selection exactly as handleInput does, so the image shows the viewed levels, not
		// the owned ones.
		int type = selection >> 6;
		slotId[0] = (selection >> 4) & 3;
		slotId[1] = (selection >> 2) & 3;
		slotId[2] = (selection & 3);

		paintBackground(g);

		drawSprite(g, Main.IMG_UI2, 24, 4, 4);
		drawSprite(g, Main.IMG_UI2, 10, 0, 28);
		drawSprite(g, Main.IMG_UI3, 32, 41, 28);

		drawSprite(g, Main.IMG_UI2, 26, 4, 70);
		drawSprite(g, Main.IMG_UI2, 27, 53, 70);

		drawSprite(g, Main.IMG_UI2, 28, 4, 102);
		drawSprite(g, Main.IMG_UI2, 29, 53, 102);

		// 按所选等级组装的摩托车
		int baseX = 10;
		int baseY = 82;
		// Part sprites are picked by viewed level: 41 + speed level, 45 + brake level and 49 +
		// accel level, with small y nudges from partYOffsets.
		drawSprite(g, Main.IMG_UI3, 41 + slotId[0], baseX + 3, baseY + 9);
		drawSprite(g, Main.IMG_UI3, 41 + slotId[0], baseX + 35, baseY + 9);

		drawSprite(g, Main.IMG_UI2, 30, baseX, baseY);
		drawSprite(g, Main.IMG_UI3, 45 + slotId[1], baseX + 3, baseY + (partYOffsets[0][slotId[1]] * 2));
		drawSprite(g, Main.IMG_UI3, 49 + slotId[2], baseX + 31, baseY + 12
				+ partYOffsets[1][slotId[2]]);

		drawSprite(g, Main.IMG_UI1, 7, 90, 3);
		drawNumber(g, main.money, 115, 5, (byte) 1);

		g.setClip(0, 0, screenW, screenH);
		g.setColor(200, 200, 0);
		// Assigning price while drawing keeps the charged price equal to the one on screen. For
		// example, part 1 at viewed level 2 costs 950.
		g.drawString(
				new StringBuffer().append("价格：")
						.append((price = standardPrices[type][slotId[type]]))
						.toString(), screenW >> 1, 137, Graphics.HCENTER
						| Graphics.TOP);

		// 四项属性条
		int[] barLengths = new int[4];
		for (i = 0; i < 4; i++) {
			drawSprite(g, Main.IMG_UI3, 34 + i, 73, 61 + (i * 17));
			g.setClip(0, 0, screenW, screenH);
			g.setColor(255, 255, 255);

			g.drawRect(113, 64 + (17 * i), 55, 6);
			g.setColor(0, 200, 0);
			// Each bar length is scaled from the table rows of the viewed level. The fourth bar is
			// the integer mean of the first three.
			if (i == 0) {
				barLengths[i] = (Main.speedTable[slotId[0]][0] + Main.speedTable[slotId[0]][1]) * 54 / 56;
			} else if (i == 1) {
				barLengths[i] = (Main.brakeTable[slotId[1]][0] + Main.brakeTable[slotId[1]][1]) * 45 / 14;
			} else if (i == 2) {
				barLengths[i] = (6 - Main.accelTable[slotId[2]][1]
						/ Main.accelTable[slotId[2]][0])
						* 51 / 4;
			} else {
				// 前三项的平均值
				barLengths[i] = (barLengths[0] + barLengths[1] + barLengths[2]) / 3;
			}

			g.fillRect(113 + 1, 64 + (17 * i) + 1, barLengths[i], 5);
		}

		int slotSpacing = (screenW - 140) >> 1;
		int[] decoX = { 10, -1, 4 };
		int y = screenH - 46;
		int[] currentSelections = { main.speedLevel, main.brakeLevel, main.accelLevel };
		// 三个部件的选框
		for (i = 0; i < 3; i++) {
			int x = 4 + (40 + slotSpacing) * i;
			drawSprite(g, Main.IMG_UI2, 13, x, y);
			// The frame around the current part is red when the level is unaffordable or not owned
			// + 1. Otherwise it keeps the bar green set earlier in this method.
			if (i == type) {
				// 钱不够或不是下一级时显示红框
				if ((main.money < price)
						|| slotId[i] != (currentSelections[i] + 1)) {
					g.setColor(200, 0, 0);
				}
				g.drawRect(x + 9, y + 2, 25, 24);
			}

			drawNumber(g, (i + 1), x + 21, y - 2, (byte) 0);

			drawSprite(g, Main.IMG_UI3, 38 + i, x + decoX[i], y + 33);
		}

		int partX = 4;
		drawSprite(g, Main.IMG_UI3, 41 + slotId[0], partX + 15, y + 8);
		partX = partX + (40 + slotSpacing);
		drawSprite(g, Main.IMG_UI3, 45 + slotId[1], partX + 16, y + 10
				+ partYOffsets[0][slotId[1]]);
		drawSprite(g, Main.IMG_UI3, 49 + slotId[2], partX + (40 + slotSpacing) + 12, y + 14
				+ partYOffsets[1][slotId[2]]);
	}

	// 比赛中的状态栏
	void paintHud(Graphics g) {
		if (gameMode == MODE_DESTRUCTION) {
			g.setColor(255, 255, 255);
		} else {
			g.setColor(0, 200, 0);
		}

		// The 27 x 11 gauge is white in destruction mode and green otherwise.
		g.fillRect(38, 15, 27, 11);

		// 耐久度
		if (gameMode == MODE_DESTRUCTION) {
			g.setColor(200, 0, 0);
			// Red fills from durability down. For example, durability 8 turns the bottom 3 px red.
			g.fillRect(38, 15 + durability, 27, 11 - durability);
		}
		drawSprite(g, Main.IMG_UI1, 1, 0, 0);

		// 小地图
		if (gameMode != MODE_DESTRUCTION) {
			// The minimap window is 42 px wide, shifted by this race's bgOffset into the source
			// strip.
			drawImageClip(g, main.images[Main.IMG_UI1], 115, 22,
					SPRITE_RECT_TABLE[6][0] + bgOffset, 
					SPRITE_RECT_TABLE[6][1],
					42, SPRITE_RECT_TABLE[6][3], false);

			g.setClip(0, 0, screenW, screenH);
			int num = 1;
			if (gameMode == MODE_UNDERGROUND) {
				num = 4;
			}
			int yAxis = 10;
			int pos;
			int xPos;

			for (int i = 0; i < num; i++) {
				if (cars[i].ready) {
					// Progress is scaled onto 38 px from x 116 and clamped at 154. For example,
					// posX 5000 of 10000 plots at 135.
					xPos = (cars[i].posX * 38) / progress + 116;
					if (xPos > 154) {
						xPos = 154;
					}
					// The y is the ground row, in 14 px steps from the road top, spaced 4 px apart
					// from y 10.
					pos = (cars[i].groundY - 100 - Actor.yOffsets[0]) / 14 * 4 + yAxis;
					g.fillRect(xPos, pos, 2, 2);
				}
			}

			xPos = (playerCar.posX * 38) / progress + 116;
			pos = (playerCar.groundY - 100 - Actor.yOffsets[0]) / 14 * 4 + yAxis;
			if (xPos > 154) {
				xPos = 154;
			}
			g.setColor(255, 0, 0);
			g.fillRect(xPos, pos, 2, 2);
			g.setColor(0, 255, 18);
		}

		// 剩余距离或已行驶距离
		if (gameMode != MODE_DESTRUCTION) {
			// Race modes show the distance left, clamped at 0 past the finish. Destruction mode
			// shows the distance driven.
			int nRight = Math.max(progress - playerDistance, 0);
			drawNumber(g, nRight, 83, 27, (byte) 0);
		} else {
			drawNumber(g, playerDistance, 83, 27, (byte) 0);
		}
		g.setClip(0, 0, screenW, screenH);
		g.setColor(0, 254, 255);
		g.drawLine(72, 9, 72 + speedBar, 9);

		// 时间，单位0.1秒
		int nTimeLeft;
		if (gameMode == MODE_DESTRUCTION) {
			// Time counts down in destruction mode and up otherwise, in tenths.
			nTimeLeft = timeLimit - tickCount;
		} else {
			nTimeLeft = tickCount;
		}
		// Formatted as two-digit minutes, two-digit seconds and tenths. For example, 745 tenths
		// gives 01, 14 and 5.
		int minute = nTimeLeft / 600;
		int xAxis = 83;
		if (minute < 10) {
			drawNumber(g, 0, xAxis, 15, (byte) 0);
			xAxis += 4;
		}
		drawNumber(g, minute, xAxis, 15, (byte) 0);
		drawSprite(g, Main.IMG_UI1, 5, 91, 16);
		int sec = (nTimeLeft - minute * 600) / 10;
		xAxis = 93;
		if (sec < 10) {
			drawNumber(g, 0, xAxis, 15, (byte) 0);
			xAxis += 4;
		}
		drawNumber(g, sec, xAxis, 15, (byte) 0);
		drawSprite(g, Main.IMG_UI1, 5, 101, 16);
		drawNumber(g, nTimeLeft % 10, 103, 15, (byte) 0);
	}

	// 比赛画面
	void paintRace(Graphics g) {

		paintScrollBg(g, RACE_BG_Y);

		paintHud(g);

		// 提示前方即将出现物体的行
		if (flashRow != 0) {
			g.setClip(0, 0, screenW, screenH);
			// Lane warnings are green for kind 0 and red for kinds 3 and 4. Other kinds keep the
			// current color.
			if (flashType == 0) {
				g.setColor(0, 200, 0);
			} else if (flashType == 3 || flashType == 4) {
				g.setColor(200, 0, 0);
			}

			// The band covers lane flashRow at 100 + row * 14 + 24. It is cleared right after, so
			// it lasts one frame per flag.
			g.fillRect(0, ROAD_TOP + flashRow * HUD_ROW_H + 24, screenW,
					HUD_ROW_H);
			flashRow = 0;
		}

		int carCount = entities.size();
		// 按纵坐标排序后绘制
		Actor obj1;
		Actor obj2;
		// Swaps so slot i holds the smallest groundY of the rest, drawing far rows first. This
		// reorders entities for every later loop.
		for (int i = 0; i < carCount; i++) {
			obj1 = (Actor) entities.elementAt(i);
			for (int j = i + 1; j < carCount; j++) {
				obj2 = (Actor) entities.elementAt(j);
				if (obj1.groundY > obj2.groundY) {
					Actor tempObj = obj1;
					entities.setElementAt(obj2, i);
					entities.setElementAt(tempObj, j);
					obj1 = obj2;
				}
			}
			// 已落在后方的物体标记回收
			if (obj1.kind < Actor.KIND_PLAYER && obj1.posX < recycleX) {
				// Passed objects below recycleX are flagged here and removed by
				// removeDeadEntities, without being drawn this frame.
				obj1.hit = true;
			} else {
				obj1.draw(g, cameraX, 0);
			}

		}

		// Runs after the sort loop, because it changes entity indices.
		removeDeadEntities();

		g.setClip(0, 0, screenW, screenH);
		g.setColor(255, 255, 255);

		if (gameMode == MODE_DESTRUCTION) {
			g.drawString("破坏值: " + main.damage, 5, 46,
					Graphics.LEFT | Graphics.TOP);

			// Career destruction stages show what is left: items to hit in stage 0 and police to
			// draw out in stage 3.
			if (careerMode) {
				if (stage == 0) {
					drawImageClip(g, main.images[Main.IMG_UI1], 121, 17, 131, 129, 14, 13, false);
					drawNumber(g, goal, 140, 18, (byte) 1);
				} else if (stage == 3) {

					drawImageClip(g, main.images[Main.IMG_MOTO2], 122, 16, 166, 0, 13, 13, false);
					drawNumber(g, goal - spawnCount, 139, 18, (byte) 1);
				}
			}
		} else {
			g.drawString("名次: " + counter, 5, 46,
					Graphics.LEFT | Graphics.TOP);
		}

		// 暂停菜单
		if (inMenu) {
			paintLetterbox(g);
			paintMenuItems(g, MENU_PAUSE);

		}
		// 比赛已结束
		if (phase > 1) {
			// 统计胜场
			if (statsPending) {
				// Counted once per race thanks to statsPending. Phases 2, 4 and 6 add to winCount.
				if (phase == 2 || phase == 6
						|| phase == 4) {
					main.winCount += 1;
				}
				statsPending = false;
			}

			// Time-up and broken-bike results get a framed box over the letterbox.
			if (phase == 2 || phase == 3) {
				paintLetterbox(g);
				g.setColor(0, 0, 0);
				g.fillRect((screenW - 80) >> 1, (screenH - 20) >> 1, 80, 20);
				g.setColor(128, 128, 128);
				g.drawRect((screenW - 80) >> 1, (screenH - 20) >> 1, 80, 20);

			}

			g.setColor(255, 255, 255);
			switch (phase) {
			case 2:
				g.drawString("时间到了!", screenW >> 1, ((screenH - 20) >> 1) + 4,
						Graphics.HCENTER | Graphics.TOP);
				break;
			case 3:
				g.drawString("摩托车损坏!", screenW >> 1, ((screenH - 20) >> 1) + 4,
						Graphics.HCENTER | Graphics.TOP);
				break;

			// 获胜
			case 4:
			case 6:
				drawSprite(g, Main.IMG_UI1, 0, 0, 50);
				drawSprite(g, Main.IMG_UI1, 3, 47, 50 + 5);
				// On a win the player's state is set again on each paint.
				playerCar.changeState(7, 10);
				break;

			// 失败
			case 5:
				drawSprite(g, Main.IMG_UI1, 0, 0, 50);
				drawSprite(g, Main.IMG_UI1, 4, 49, 50 + 11);
				break;
			}

			// 任务失败
			if (careerMode && phase != 4 && phase != 6) {
				// Any career result other than completion shows this failure panel over the
				// outcome.
				drawSprite(g, Main.IMG_UI4, 54, screenW - 55, screenH - 100);

				g.setClip(0, 0, screenW, screenH);

				g.setColor(7, 0, 97);
				g.fillRect(0, screenH - 48, screenW, 48);

				g.setColor(200, 200, 00);
				g.drawString("唉，黑帮也不好混啊。", screenW >> 1, screenH - 38,
						Graphics.HCENTER | Graphics.TOP);
				g.drawString("还是回家从头来过吧。", screenW >> 1, screenH - 24,
						Graphics.HCENTER | Graphics.TOP);
			}

		} else if (phase == 0 || phase == 1 && playerCar.hiding) {
			// 在主角上方闪烁提示图标
			if (blinkTick < 5) {
				// The button icon blinks above the player before the start and while the player is
				// hiding in a race.
				g.setClip(0, 0, screenW, screenH);				
				g.drawImage(main.images[Main.IMG_BTN], playerCar.posX - cameraX + 15, playerCar.posY - 30, Graphics.TOP
						| Graphics.LEFT);
			}
			blinkTick = (blinkTick + 1) % 10;

		}
		// Drawn last so the music notice from playMusic sits on top of everything.
		if (loading) {
			g.setClip(0, 0, screenW, screenH);
			g.setColor(0);
			g.fillRect(0, screenH - 20, screenW, 20);
			g.setColor(255, 255, 255);
			g.drawString("载入音乐...", screenW >> 1, screenH - 16,
					Graphics.HCENTER | Graphics.TOP);
		}
	}

	// 结局画面：车队与滚动文字
	void paintEnding(Graphics g) {
		paintScrollBg(g, 0);
		// Cars are drawn with camera 0 and a y shift of 50, so they stay put while paintScrollBg
		// scrolls by cameraX.
		for (int i = 0; i < 6; i++) {
			cars[i].draw(g, 0, 50);
		}
		// counter selects one of two 17 px wide frames beside the player bike.
		drawImageClip(g, main.images[Main.IMG_WOMAN], cars[0].posX + 3, 89, counter * 17, 0, 17,
				23, false);
		g.setClip(0, 0, screenW, screenH);

		int cellWidth = (screenW - 40) >> 1;
		g.drawImage(main.images[Main.IMG_BTN], cellWidth, 20, Graphics.TOP | Graphics.LEFT);
		g.setColor(255, 255, 255);
		g.drawString("返回", cellWidth + 23, 4 + 20, Graphics.LEFT
				| Graphics.TOP);

		g.setColor(0);
		g.fillRect(0, (screenH - 34 - 7), screenW, 27 + 14);

		// 文字向上滚动
		if (progress > (screenH) - 310) {
			// The text rises 1 px per paint until y reaches screenH - 310, since 20 lines of 15 px
			// take 300. The frame toggle stops with the scroll.
			progress--;
			if (counter == 0) {
				counter = 1;
			} else {
				counter = 0;
			}
		}
		// Only a 27 px window near the bottom shows the scrolling text.
		g.setClip(0, (screenH - 34), screenW, 27);
		g.setColor(255, 255, 255);
		int nPosY = progress;
		for (int i = 0; i < endingLines.length; i++) {
			g.drawString(endingLines[i], screenW >> 1, nPosY,
					Graphics.HCENTER | Graphics.TOP);
			nPosY += 15;
		}
	}

	// 比赛结算画面，同时计算奖励
	void paintResults(Graphics g) {
		paintBackground(g);
		drawSprite(g, Main.IMG_UI2, 24, 4, 4);
		drawSprite(g, Main.IMG_UI2, 10, 0, 28);
		drawSprite(g, Main.IMG_UI3, 31, (screenW - 114) >> 1, 28);

		// The spare height beyond 168 px is split into six gaps between the five 23 px rows.
		int rowGap = (screenH - 168) / 6;

		int y = 88 - 35 + rowGap;
		for (int i = 0; i < 5; i++) {
			drawSprite(g, Main.IMG_UI2, 10, 2, y);
			drawImageClip(g, main.images[Main.IMG_UI2], 12, y + 6, 176 + (10 * i), 167, 10, 11, false);
			y += rowGap + 23;
		}
		// Average speed below is playerDistance * 10 / tickCount, distance per second since
		// tickCount counts tenths. tickCount must be above 0.
		int y2 = 58 + rowGap;
		// 平均速度
		drawNumber(g, (playerDistance * 10) / tickCount, 95, y2, (byte) 1);
		// 破坏值
		y2 += rowGap + 23;
		drawNumber(g, main.damage, 77, y2, (byte) 1);
		// 技巧得分
		y2 += rowGap + 23;
		// Skill score is bonus * 3 + hitCount * 13. For example, 4 hits with no bonus gives 52.
		drawNumber(g, (bonus * 3) + (hitCount * 13), 90, y2, (byte) 1);
		// 金钱
		y2 += rowGap + 23;
		// The returned x positions the "+ bonus" text right after the money and fame numbers.
		int nRightX = drawNumber(g, main.money, 64, y2, (byte) 1);
		// 声望
		y2 = y2 + rowGap + 23;
		int nRightX2 = drawNumber(g, main.fame, 64, y2,
				(byte) 1);

		y2 = 58 + rowGap;
		
		g.setClip(0, 0, screenW, screenH);
		g.setColor(255, 255, 255);
		if (gameMode == MODE_DESTRUCTION) {
			// In destruction mode, damage 400 with durability 5 gives fame 10 and money 40 + 2000
			// / 50 = 80. In race modes, first place pays 200 and 30, and second pays 80 and 15.
			fameBonus = main.damage / 40;
			moneyBonus = main.damage / 10 + durability * main.damage / 50;
		} else {
			if (counter == 1) {
				fameBonus = 30;
				moneyBonus = 200;
			} else if (counter == 2) {
				fameBonus = 15;
				moneyBonus = 80;
			} else {
				fameBonus = 0;
				moneyBonus = 0;
			}
		}

		g.drawString("时速(km/s)：", 30, y2, Graphics.LEFT | Graphics.TOP);

		y2 += rowGap + 23;
		g.drawString("破坏值：", 30, y2, Graphics.LEFT | Graphics.TOP);
		y2 += rowGap + 23;
		g.drawString("技巧得分：", 30, y2, Graphics.LEFT | Graphics.TOP);

		y2 += rowGap + 23;
		g.drawString("金钱：", 30, y2, Graphics.LEFT | Graphics.TOP);
		g.drawString(new StringBuffer().append(" + ").append(moneyBonus)
				.toString(), nRightX, y2, Graphics.LEFT | Graphics.TOP);

		y2 += rowGap + 23;
		g.drawString("名声：", 30, y2, Graphics.LEFT | Graphics.TOP);
		g.drawString(new StringBuffer().append(" + ").append(fameBonus)
				.toString(), nRightX2, y2, Graphics.LEFT | Graphics.TOP);
	}

	// 音乐设置、关于、帮助画面
	void paintSettings(Graphics g) {
		paintBackground(g);
		g.setClip(0, 0, screenW, screenH);
		g.setColor(255, 255, 255);
		if (state == STATE_MUSIC) {
			g.drawString("设置游戏比赛音乐", screenW >> 1, screenH - 50, Graphics.HCENTER
					| Graphics.TOP);
			g.drawChar('开', 5, screenH - 5, Graphics.LEFT | Graphics.BOTTOM);
			g.drawChar('关', screenW - 5, screenH - 5, Graphics.RIGHT
					| Graphics.BOTTOM);
		} else if (state == STATE_ABOUT) {
			// progress picks page 0 or 1, and the block is centered at 20 px per line.
			int index = aboutLines[progress].length;
			int nPosY = (screenH - index * 20) >> 1;
			for (int i = 0; i < index; i++) {
				g.drawString(aboutLines[progress][i], 45, nPosY, Graphics.LEFT
						| Graphics.TOP);
				nPosY += 20;
			}
			drawSprite(g, Main.IMG_UI2, 57 + progress, 10, screenH - 25);
		} else if (state == STATE_HELP) {
			// Help pages are centered at 14 px per line, with the first line in yellow as a
			// heading.
			int index = helpLines[progress].length;
			int nPosY = (screenH - index * 14) >> 1;
			for (int i = 0; i < index; i++) {
				if (i == 0) {
					g.setColor(255, 255, 0);
				} else {
					g.setColor(255, 255, 255);
				}
				g.drawString(helpLines[progress][i], 28, nPosY, Graphics.LEFT
						| Graphics.TOP);
				nPosY += 14;
			}
			drawSprite(g, Main.IMG_UI2, 57 + progress, 10, screenH - 25);
		}
	}

	/**
	 * 用图片中的数字绘制整数，数字1的间距窄一些；返回绘制结束的x
	 */
	int drawNumber(Graphics g, int n, int x, int y, byte type) // 绘制数字
	{
		// 图片ID、x、y、宽、高
		short[][] NUM_PARAM_TABLE = {
				{ 4, 0, 88, 3, 5 },
				{ 5, 221, 61, 6, 10 },
		};

		// type picks a digit strip: 0 is the small digits, 1 the large. Digit d is cut from clipX
		// + d * width.
		Image digitImage = main.images[NUM_PARAM_TABLE[type][0]];
		short nClipX = NUM_PARAM_TABLE[type][1];
		short nClipY = NUM_PARAM_TABLE[type][2];
		short nClipWidth = NUM_PARAM_TABLE[type][3];
		short nClipHeight = NUM_PARAM_TABLE[type][4];
		long lPower = 0;
		int rest = 0;

		// Zero gets its own branch, because the digit loop below needs n > 0.
		if (n == 0) {
			drawImageClip(g, digitImage, x, y, nClipX, nClipY, nClipWidth,
					nClipHeight, false);
			x += (NUM_PARAM_TABLE[type][3] + 1);
		} else {
			rest = n;
			// lPower is raised past the highest digit and then stepped back. For example, 305
			// stops at 1000 and then draws 3, 0 and 5 from 100 down.
			lPower = 10;
			while ((rest / lPower) > 0) {
				lPower *= 10;
			}
			lPower /= 10;
			int num;
			while (lPower > 0) {
				num = (int) (rest / lPower);
				rest = (int) (rest % lPower);
				lPower /= 10;

				drawImageClip(g, digitImage, x, y, nClipX + num * nClipWidth,
						nClipY, nClipWidth, nClipHeight, false);
				// A 1 advances width - 1 and other digits width + 1, so 1s sit tighter.
				if (num == 1) {
					x += (NUM_PARAM_TABLE[type][3] - 1);
				} else
					x += (NUM_PARAM_TABLE[type][3] + 1);
			}

		}
		return x;
	}

	/**
	 * 从 subPos 开始最多绘制三行文字，每行 charWidth 个字
	 */
	void drawWrapped(Graphics g, String s, int startY, int subPos) {
		// pos tracks the absolute index in s, so the next line starts right after what was drawn.
		String lineStr = s.substring(subPos);
		int pos = subPos;
		for (int i = 0; i < 3; i++) {
			// Full lines take charWidth characters. For example, with 14 per line, a 30-character
			// rest gives 14, 14 and 2.
			if (lineStr.length() >= charWidth) {
				lineStr = lineStr.substring(0, charWidth);
				pos += charWidth;
			} else {
				pos += lineStr.length();
			}
			g.drawString(lineStr, 4, startY + (i * 14), Graphics.LEFT
					| Graphics.TOP);
			// Stops early when the text ends, so short texts draw fewer than three lines.
			lineStr = s.substring(pos);
			if (lineStr.length() == 0)
				break;
		}
	}

	void paintBackground(Graphics g) {
		// The same three panels as the finished title screen, drawn without the slide.
		drawSprite(g, Main.IMG_UI2, 8, 0, 0);
		drawSprite(g, Main.IMG_UI2, 9, 0, 53);
		drawSprite(g, Main.IMG_UI2, 8, 0, 155);
	}

	/**
	 * 按 SPRITE_RECT_TABLE 中的矩形绘制图片的一部分
	 */
	void drawSprite(Graphics g, int img, int index, int x, int y) {
		drawImageClip(g, main.images[img], x, y, SPRITE_RECT_TABLE[index][0],
				SPRITE_RECT_TABLE[index][1], SPRITE_RECT_TABLE[index][2],
				SPRITE_RECT_TABLE[index][3], false);
	}

	/**
	 * 设置剪裁区后绘制图片，使只有源矩形部分显示在 (x, y)
	 */
	void drawImageClip(Graphics g, Image img, int x, int y, int clipX,
			int clipY, int clipWidth, int clipHeight, boolean renderType) {
		// Clips to the destination rectangle, then offsets the whole image so (clipX, clipY) lands
		// on (x, y). The clip stays set, so callers reset it before drawing text.
		g.setClip(x, y, clipWidth, clipHeight);
		g.drawImage(img, x - clipX, y - clipY, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * 上下黑边，中间为菜单背景图
	 */
	void paintLetterbox(Graphics g) {
		g.setClip(0, 0, screenW, screenH);
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, screenW, 40);
		g.fillRect(0, (screenH - 40), screenW, 40);

		g.drawImage(main.images[Main.IMG_TRANSBACK], 0, 40, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * 绘制车库菜单或暂停菜单的三个选项
	 */
	void paintMenuItems(Graphics g, byte menuId) {
		// Three 23 px items share the spare height. For example, screenH 208 gives vSpace 9 and
		// rows at y 59, 91 and 123.
		int vSpace = (screenH - 169) >> 2;
		switch (menuId) {
		case MENU_RACE_TYPE:
			drawMenuItem(g, 0, "飙车破坏", 50 + vSpace);
			drawMenuItem(g, 1, "地下车赛", 73 + (vSpace * 2));
			if (hasTask) {
				drawMenuItem(g, 2, "开始任务", 96 + (vSpace * 3));
			} else {
				drawMenuItem(g, 2, "没有任务", 96 + (vSpace * 3));
			}
			break;
		default:
			drawMenuItem(g, 0, "返回比赛", 50 + vSpace);
			if (main.volume == 0) {
				drawMenuItem(g, 1, "播放音乐", 73 + (vSpace * 2));	
			} else {
				drawMenuItem(g, 1, "关闭音乐", 73 + (vSpace * 2));
			}
			drawMenuItem(g, 2, "退出比赛", 96 + (vSpace * 3));
			break;
		}
	}

	/**
	 * 绘制一个菜单项，选中时用高亮底图和黄色文字
	 */
	private void drawMenuItem(Graphics g, int i, String str, int yPos) {
		// Items are right-aligned 75 px from the edge, the same column handleInput repaints.
		int xPos = screenW - 75;
		if (i == selection) {
			drawSprite(g, Main.IMG_UI1, 2, xPos, yPos);
			g.setColor(255, 255, 0);
		} else {
			drawSprite(g, Main.IMG_UI2, 10, xPos, yPos);
			g.setColor(255, 255, 255);
		}

		g.drawString(str, xPos + 20, yPos + 5, Graphics.LEFT
				| Graphics.TOP);
	}

	/**
	 * 两张地图首尾相接绘制，实现横向循环滚动
	 */
	void paintScrollBg(Graphics g, int yOffset) {
		// Two copies are drawn side by side. Once the camera has passed the whole first copy, the
		// base jumps forward by one map width, so scrolling never runs out.
		if (-(bgBaseX - cameraX) > mapW) {
			bgBaseX += mapW;
		}
		g.drawImage(backImage, bgBaseX - cameraX, yOffset, Graphics.TOP
				| Graphics.LEFT);
		g.drawImage(backImage, bgBaseX + mapW - cameraX, yOffset,
				Graphics.TOP | Graphics.LEFT);
	}

	protected void paint(Graphics g) {
		// The small font is set every paint, because drawWrapped's charWidth was sized from this
		// font.
		g.setFont(Font.getFont(0, 0, Font.SIZE_SMALL));
		switch (state) {
		case STATE_BOOT:
		case STATE_LOGO:
		case STATE_WHITE_LOGO:
			paintLogo(g);
			break;

		case STATE_TITLE:
			paintTitle(g);
			break;

		case STATE_MENU:
			paintMainMenu(g);
			break;

		case STATE_GARAGE:
			paintGarage(g);
			break;

		case STATE_UPGRADE:
			paintUpgrade(g);
			break;

		case STATE_RACE:
			paintRace(g);
			break;

		case STATE_RESULTS:
			paintResults(g);
			break;

		case STATE_HELP:
		case STATE_MUSIC:
		case STATE_ABOUT:
			paintSettings(g);
			break;

		case STATE_ENDING:
			paintEnding(g);
			break;
		}

		// During a wipe, a bike sprite is drawn at the wipe's leading edge.
		if (transitioning && transitionType == TRANS_WIPE) {
			drawImageClip(g, main.images[Main.IMG_MOTO1], transitionPos - 65,
					screenH - 32, 100, 70, 50, 32, false);
		}
	}

	public void hideNotify() {
		// Losing the screen during a race opens the pause menu, so the race does not run unseen.
		if (state == STATE_RACE)
			pauseGame();
	}

	/**
	 * 每100ms执行一次：处理按键、更新逻辑、推进启动画面，
	 * 并按切换效果重绘屏幕
	 */
	static class TickTask extends TimerTask {
		private final RaceCanvas canvas;

		TickTask(RaceCanvas canvas) {
			this.canvas = canvas;
		}

		@Override
		public void run() {
			// While music loads, pending keys are dropped rather than handled.
			if (canvas.loading) {
				canvas.keyCode = 0;
			} else {
				canvas.handleInput();

				// In a race, the pause menu stops updates and the clock but still repaints.
				if (canvas.state != STATE_RACE
						|| (canvas.state == STATE_RACE && !canvas.inMenu)) {
					canvas.updateGame();
					if (canvas.running) {
						canvas.tickCount++;
						// Each boot screen lasts 10 running ticks. The title screen clears running
						// so the clock stays stopped.
						if (canvas.state == STATE_BOOT
								&& canvas.tickCount == 10) {
							canvas.changeState(STATE_LOGO, TRANS_NONE);
						} else if (canvas.state == STATE_LOGO
								&& canvas.tickCount == 10) {
							canvas.changeState(STATE_WHITE_LOGO, TRANS_NONE);
						} else if (canvas.state == STATE_WHITE_LOGO
								&& canvas.tickCount == 10) {
							canvas.changeState(STATE_TITLE, TRANS_NONE);
							canvas.running = false;
						}
					}

					if (canvas.transitioning) {
						switch (canvas.transitionType) {
						case TRANS_ZOOM: // 从中心向外扩大
						{
							// The zoom rectangle keeps the screen's aspect ratio. For example, on
							// 176 x 208 at width 10 it is 10 x 11 at (83, 98), growing 20 px per
							// tick.
							int nScale = (canvas.transitionPos * canvas.screenH)
									/ canvas.screenW;
							int nAnchorX = (canvas.screenW - canvas.transitionPos) >> 1;
							int nAnchorY = (canvas.screenH - nScale) >> 1;

							canvas.repaint(nAnchorX, nAnchorY,
									canvas.transitionPos, nScale);
							canvas.serviceRepaints();

							// The growth continues until the width reaches the screen width. Only
							// the rectangle is repainted, so the old frame stays visible outside
							// it.
							if (canvas.transitionPos < canvas.screenW) {
								canvas.transitionPos += 20;
							} else {
								canvas.transitioning = false;
							}
							break;
						}
						case TRANS_WIPE: // 从左向右
						{
							// Each tick, the repainted strip from the left edge grows by 20 px
							// until it covers the screen width.
							canvas.repaint(0, 0, canvas.transitionPos,
									canvas.screenH);
							canvas.serviceRepaints();
							if (canvas.transitionPos < canvas.screenW) {
								canvas.transitionPos += 20;
							} else {
								canvas.transitioning = false;
							}
							break;
						}
						case TRANS_TILES: // 逐块从左上到右下
						{
							// Half-width blocks 32 px high are revealed left then right, row by
							// row. On 176 x 208 that is 7 rows, 14 ticks.
							int nWidth = canvas.screenW >> 1;
							canvas.repaint(canvas.transitionPos,
									canvas.transitionY, nWidth, 32);
							canvas.serviceRepaints();
							if (canvas.transitionPos < (canvas.screenW - nWidth)) {
								canvas.transitionPos += nWidth;
							} else if (canvas.transitionY < (canvas.screenH - 32)) {
								canvas.transitionY += 32;
								canvas.transitionPos = 0;
							} else
								canvas.transitioning = false;

							break;
						}
						default:
							break;
						}
					} else {
						// Without a transition, the full screen is repainted every tick.
						canvas.repaint();
						canvas.serviceRepaints();
					}
				} else {
					// The pause menu repaints the full screen while the race stays frozen.
					canvas.repaint();
					canvas.serviceRepaints();
				}
			}
		}
	}
}
