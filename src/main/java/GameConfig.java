/**
 * Holds the game's fixed data as static fields: text tables for help pages, dialogs, tips, time
 * limits, menus and status lines, plus a rectangle table, score thresholds and a color table, all
 * filled once by the static initializer. The two position tables and two frame tables start null
 * and are read from data files only when loadResources runs, so code that uses them must call it
 * first. Each table is guarded by its own null check, so repeated calls load nothing twice.
 */
public class GameConfig {
    /**
     * Six rows of four shorts, set in the static initializer; the field is public and not final,
     * so other code can replace the whole table.
     */
    public static short[][] commandRects;

    public static final int CODE_25 = 25;
    public static final int CODE_2  = 2;
    public static final int CODE_1  = 1;
    public static final int CODE_19 = 19;
    public static final int CODE_17 = 17;
    public static final int CODE_20 = 20;
    public static final int CODE_18 = 18;
    public static final int CODE_3A = 3;
    public static final int CODE_16 = 16;
    public static final int CODE_15 = 15;
    public static final int CODE_14 = 14;
    public static final int CODE_13 = 13;
    public static final int CODE_26 = 26;
    public static final int CODE_7  = 7;
    public static final int CODE_23 = 23;
    public static final int CODE_21 = 21;
    public static final int CODE_8  = 8;
    public static final int CODE_6  = 6;
    public static final int CODE_24 = 24;
    public static final int CODE_12 = 12;
    public static final int CODE_11 = 11;
    public static final int CODE_0  = 0;
    public static final int CODE_10 = 10;
    public static final int CODE_9A = 9;
    public static final int CODE_4  = 4;
    public static final int CODE_5  = 5;
    public static final int CODE_22 = 22;
    /**
     * Four identical rows of four 24-bit RGB values with no alpha byte; the reference is final but
     * the row contents can still be changed.
     */
    public static final int[][] colorTable;

    /**
     * Twenty-eight strictly ascending values from 0 to 60000. For example, a score of 2000 lies
     * between index 4 (1800) and index 5 (2700).
     */
    static int[] scoreThresholds;

    /**
     * tipTexts has eight entries, so an index into it must stay within 0 to 7.
     */
    static int tipIndex = 0;

    /**
     * Some of these share values with the first set, such as CODE_3A and CODE_3B, which are both
     * 3; only the suffix tells them apart.
     */
    public static final int CODE_5B = 5;
    public static final int CODE_6B = 6;
    public static final int CODE_3B = 3;
    public static final int CODE_4B = 4;
    public static final int CODE_0B = 0;
    public static final int CODE_9B = 9;
    public static final int CODE_10B = 10;
    public static final int CODE_11B = 11;
    public static final int CODE_12B = 12;
    public static final int CODE_13B = 13;
    public static final int CODE_14B = 14;
    public static final int CODE_15B = 15;
    public static final int CODE_16B = 16;
    public static final int CODE_17B = 17;
    public static final int CODE_18B = 18;
    public static final int CODE_7B  = 7;
    public static final int CODE_1B = 1;
    public static final int CODE_8B = 8;
    public static final int CODE_2B = 2;

    /**
     * All four stay null until loadResources reads them.
     */
    static short[][] mapDrawPos;
    static short[][][][] mapFrames;
    static short[][] npcDrawPos;
    static short[][][][] npcFrames;

    /**
     * Twenty-seven labels, filled in the static initializer.
     */
    public static final String[] menuLabels;
    static final String[] helpTexts;
    static final String[] storyTexts;
    static final String[] tipTexts;
    static final String[] timeLimitTexts;
    static final String[] dialogTexts;

    static String[] statusMessages;

    static final String[] hintLabels = {"按确认键跳过", "来点儿响声？"};

    static String siteUrl;

    static {
        // In each entry, '|' separates segments, and the first segment is a heading in 《》
        // brackets.
        helpTexts = new String[]{
            "《积分规则》|您完成游戏的时间越少，积分就越高。称号和等级会随着积分的增加而水涨船高。您也可以选择上传积分，上传积分成功之后会被显示在“疯神榜”中，另外，一条秘诀是推荐给朋友，可获格外积分100。积分越高，网站排名越高，越有机会获得神秘大奖！垂涎欲滴吧～！"
            ,
            "《游戏介绍》|“立即疯数独”游戏，表面上看都是数字，实际上和数学无关，考验的是您的逻辑推理能力，立即疯让您随时随地玩转“数独”。"
            ,
            "《玩法说明》|《立即疯》游戏的规则很简单：|1 数字1～9填满空格|2 每一行不能有重复的数字|3 每一列不能有重复的数字|4 每个小九宫格不能有重复的数字。"
            ,
            "《按键信息》|右软键：游戏菜单键|左软键：镇静剂（寻求帮助键）|导航方向键：控制方框的上下左右的移动|导航中间键：删除所填的实际数字|0键：钢笔模式与铅笔模式的切换。钢笔用于填写实际数字，铅笔可以填写思考过程中的待定数字。|1～9数字键：在钢笔模式下，按数字键在空格内填上对应的实际数字。在铅笔模式下，添上或者删除待定数字。"
            ,
            "《关于》|客服电话:|000-00000000|客服EMAIL：service@support.example|开发商:Example Studio|制作人员：|制作总监：Alan Ho|策划：Ben Lo|程序：Carl Ng|监制：Dean Ko|美工：Evan Lam|测试：Fred Yip|音效：Glen Tan|感谢下载并支持本游戏，欢迎提出宝贵意见。"};

        // Fourteen entries. Entries 7 to 10 are unlock prompts, one per difficulty tier. Entry 6
        // is entry 5 with an error line in front. Entries 12 and 13 are an opening and a closing
        // fragment meant to go either side of a score value.
        dialogTexts = new String[]{
            "《立即疯》独家推出的免费整蛊功能50次! 整蛊函将分两条短信发送，对方将收到您的推荐并收到免费下载《立即疯》的链接。每整蛊一次积分都会增加100分哦！（*键删除）"
            ,
            "想知道别人的疯狂指数？查看一下积分排名吧！1.5元/次(不含通信资费)。"
            ,
            "是不是接近崩溃？来一针镇静剂吧，游戏将会自动用正确答案替换您已填写的数字并增加9个提示，让您清醒一下，继续疯狂，试试吧，1.5元/次(不含通信资费)。"
            , "未保存记录！", "关卡已保存。", "数字键输入您想进入的关卡，共250关，*号键删除。",
            "输入错误，请重新输入。|数字键输入您想进入的关卡，共250关，*号键删除。",
            "当前关卡需要解锁。|这一关不过是试试深浅，你怎么可能满足于此？50关，1.5元(不含通信资费)。",
            "当前关卡需要解锁。|大疯的确难了一点，可是你披荆斩棘的雄心才刚刚燃起吧！25关，1.5元(不含通信资费)。",
            "当前关卡需要解锁。|如果过了狂疯这一关，证明你的资质已经是中人之上，向人上之人挑战吧！10关，1.5元(不含通信资费)。",
            "当前关卡需要解锁。|龙卷疯是至高境界。过关成功意味着你几乎天下无敌啦！5关，1.5元(不含通信资费)。",
            "继续游戏？", "您要上传当前积分“", "”参加积分有奖排名吗？排名靠前的玩家将有机会参与各种活动，积分越高，等级越高，称号也会更加疯狂～！疯中之尊“珠穆朗玛疯”等你来拿！1.5元/次(不含通信资费)。"};

        tipIndex = 0;

        tipTexts = new String[]{"每一横行和每一纵行不能有重复数字，每个小9宫格也不能有重复数字。", "游戏界面下方中间0键切换钢笔和铅笔。", "数字键可以填写或删除对应空格的数字。",
                                "时间越少，积分越高。", "只有当前关卡上传积分成功才会累加并记录在疯神榜中。", "推荐给朋友可以获得额外的100积分。", "等级（太阳，星星，月亮）和称号也会随着积分的增加而提升。",
                                "积分越高，网站排名越高，越有机会参与各种活动并获得神秘奖励。"};

        timeLimitTexts = new String[]{"微疯10分钟内完成。", "大疯20分钟内完成。", "狂疯30分钟内完成。", "龙卷疯40分钟完成。"};

        storyTexts = new String[]{
            "这是一款风靡千年，让世界各地的人为之疯狂的数独游戏，只要您在规定时间内过关成功，就会获得相应的积分，上传积分，比拼“疯”度，积分越高，等级和称号也会越高，更有机会赢取超级大奖哦！"
            , "积分时间快到，可按左软键求购镇静剂。"};

        // Setting these to null makes the null checks in loadResources trigger a load on its first
        // call.
        mapDrawPos = null;
        mapFrames = null;
        npcDrawPos = null;
        npcFrames = null;

        commandRects = (new short[][]{{0, 0, 26, 13}, {0, 13, 26, 13}, {3, 27, 11, 13}, {15, 27, 13, 13}, {29, 15, 26, 13}, {29, 28,
                                   26, 13}});

        // Five messages; the first two are identical.
        statusMessages = new String[]{"等待玩家操作。", "等待玩家操作。", "信息发送中，请稍候。", "恭喜，信息成功发送。", "提醒，信息发送失败。"};

        menuLabels = (new String[]{"码数字喽", "接着玩儿", "响声儿", "帮点小忙儿", "我的疯狂指数", "立即疯俱乐部", "爱恨都告诉他", "更新更多更炫",
                                   "不想玩啦", "练练手", "进入游戏", "左右键关闭", "左右键开启", "游戏简介", "玩法说明", "按键信息", "关于", "初级", "中级",
                                   "高级", "专家级", "查看网络排名", "下载资源", "输入昵称", "保存关卡", "选择关卡", "积分规则"});

        siteUrl = "http://wap.game.example";

        scoreThresholds = new int[] {
                                   0, 300, 600, 1200, 1800, 2700, 3600, 4800, 6000, 7500, 9000, 10800, 12600, 14700, 16800, 19200,
                                   21600, 24300, 27000, 30000, 33000, 36300, 39600, 43200, 46800, 50700, 54600, 60000
        };

        colorTable = new int[][] {
                  {0xFFFFFF, 0xD4FCB4, 0xF7F3B3, 0x898989},
                  {0xFFFFFF, 0xD4FCB4, 0xF7F3B3, 0x898989},
                  {0xFFFFFF, 0xD4FCB4, 0xF7F3B3, 0x898989},
                  {0xFFFFFF, 0xD4FCB4, 0xF7F3B3, 0x898989}
        };

    }

    /**
     * Loads each table only while it is still null, passing the current null value to the loader
     * along with the resource path. If a loader returns null, the field stays null and the next
     * call tries that file again.
     */
    public static void loadResources() {
        if (npcDrawPos == null) {
            npcDrawPos = GameUtils.loadShortMatrixResource(npcDrawPos, "data/npcDrawPos.dat");
        }

        if (npcFrames == null) {
            npcFrames = GameUtils.loadSpriteTableResource(npcFrames, "data/npcFrames.dat");
        }

        if (mapDrawPos == null) {
            mapDrawPos = GameUtils.loadShortMatrixResource(mapDrawPos, "data/mapDrawPos.dat");
        }

        if (mapFrames == null) {
            mapFrames = GameUtils.loadSpriteTableResource(mapFrames, "data/mapFrames.dat");
        }

    }
}
