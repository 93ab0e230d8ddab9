/**
 * Static text and number tables for a Sudoku game's screens. They hold footer prompts, help
 * sections, share and purchase dialogs, tips, per-difficulty time limits, menu labels, score
 * thresholds per rank and per-difficulty colors. Entries in ruleSections and in several
 * shareMessages pack multiple lines into one string separated by '|', and the first segment of
 * each rule section is its title. Most arrays are final, but selectedIndex, sourceRects,
 * statusMessages, siteUrl and scoreThresholds are public mutable statics, so any class can rewrite
 * them and every reader sees the change.
 */
public final class GameConstants {
    // Footer text values
    public static final String[] promptLabels = {"按确认键跳过", "来点儿响声？"};

    // Rule explanation data; fields separated by {@code |}
    public static final String[] ruleSections = {"《积分规则》|您完成游戏的时间越少，积分就越高。称号和等级会随着积分的增加而水涨船高。您也可以选择上传积分，上传积分成功之后会被显示在“疯神榜”中，另外，一条秘诀是推荐给朋友，可获格外积分100。积分越高，网站排名越高，越有机会获得神秘大奖！垂涎欲滴吧～！",
            "《游戏介绍》|“立即疯数独”游戏，表面上看都是数字，实际上和数学无关，考验的是您的逻辑推理能力，立即疯让您随时随地玩转“数独”。",
            "《玩法说明》|《立即疯》游戏的规则很简单：|1 数字1～9填满空格|2 每一行不能有重复的数字|3 每一列不能有重复的数字|4 每个小九宫格不能有重复的数字。",
            "《按键信息》|左软键：游戏菜单键|右软键：镇静剂（寻求帮助键）|导航方向键：控制方框的上下左右的移动|导航中间键：删除所填的实际数字|0键：钢笔模式与铅笔模式的切换。钢笔用于填写实际数字，铅笔可以填写思考过程中的待定数字。|"
                    + "1～9数字键：在钢笔模式下，按数字键在空格内填上对应的实际数字。在铅笔模式下，添上或者删除待定数字。",
            "《关于》|客服电话:|010-55500000|客服EMAIL：hotline@support.example|开发商:Example Studio公司|制作人员：|制作总监：Alex Lin|策划：Sam Wang|程序：Chris Li|监制：Jordan Zhao|"
                    + "美工：Taylor Sun|测试：Morgan Qian|音效：Casey Zhou|感谢下载并支持本游戏，欢迎提出宝贵意见。"};

    // Share dialog prompt text
    public static final String[] shareMessages = {"为朋友两肋插刀，为积分插朋友两刀～《立即疯》独家推出“把他搞疯”的免费整蛊功能50次!爱他，让他发狂；恨他，让他发疯。|整蛊函将分两条短信发送，对方将收到您的推荐，还会收到免费下载《立即疯》的链接。|每整蛊一次您的积分都会增加100分哦！赶快损人利己吧！（*键删除）", "想知道别人的疯狂指数？查看一下积分排名吧！1.5元/次(不含通信资费)。", "是不是接近崩溃？？来一针镇静剂吧，游戏将会自动用正确答案替换您已填写的数字并增加9个提示，让您清醒一下，继续疯狂，试试吧，1.5元/次(不含通信资费)。", "无记录！", "本关已保存！", "数字键输入您想进入的关卡，共250关，*号键删除。", "输入错误，请重新输入。|数字键输入您想进入的关卡，共250关，*号键删除。", "当前关卡需要解锁。|这一关不过是试试深浅，你怎么可能满足于此？50关，1.5元(不含通信资费)。", "当前关卡需要解锁。|大疯的确难了一点，可是你披荆斩棘的雄心才刚刚燃起吧！25关，1.5元(不含通信资费)。", "当前关卡需要解锁。|如果过了狂疯这一关，证明你的资质已经是中人之上，向人上之人挑战吧！10关，1.5元(不含通信资费)。", "当前关卡需要解锁。|龙卷疯是至高境界。过关成功意味着你几乎天下无敌啦！5关，1.5元(不含通信资费)。", "继续|未完成的|游戏？", "您要上传当前积分“", "”想参加积分有奖排名吗？排名靠前的玩家将有机会参与各种活动，并有机会获取神秘奖励，积分越高，等级越高，称号也会更加疯狂～！疯中之尊“珠穆朗玛疯”等你来拿！1.5元/次(不含通信资费)。"};

    /**
     * Starts at 0 and is not final, so it acts as one process-wide value that any class can read
     * or overwrite. Nothing here bounds it to the length of any array.
     */
    public static int selectedIndex = 0;

    /**
     * Eight standalone hints. Unlike ruleSections, none contain '|' separators, so each entry is a
     * single line of text.
     */
    public static final String[] tipTexts = {
            "每一横行和每一纵行不能有重复数字，每个小9宫格也不能有重复数字。",
            "游戏界面下方中间0键切换钢笔和铅笔。",
            "数字键可以填写或删除对应空格的数字。",
            "时间越少，积分越高。",
            "只有当前关卡上传积分成功才会累加并记录在疯神榜中。",
            "推荐给朋友可以获得额外的100积分。",
            "等级（太阳，星星，月亮）和称号也会随着积分的增加而提升。",
            "积分越高，网站排名越高，越有机会参与各种活动并获得神秘奖励。"};

    // Time limit per difficulty
    public static final String[] timeLimitTexts = {"微疯应在10分钟内完成。",
            "大疯应在20分钟内完成。",
            "狂疯应在30分钟内完成。",
            "龙卷疯须40分钟内完成。"};

    /**
     * The first entry introduces the game and its scoring. The second warns that the scoring time
     * is nearly up and points the player to the right soft key.
     */
    public static final String[] introTexts = {"这是一款风靡千年，让世界各地的人为之疯狂的数独游戏，只要您在规定时间内过关成功，就会获得相应的积分，上传积分，比拼“疯”度，积分越高，等级和称号也会越高，更有机会赢取超级大奖哦！",
            "积分时间快到，可按右软键求购镇静剂。"};

    // Image regions as {x, y, w, h}
    public static short[][] sourceRects = {{0, 0, 26, 13}, {0, 13, 26, 13}, {3, 27, 11, 13}, {15, 27, 13, 13}, {29, 15, 26, 13},
            {29, 28, 26, 13}};

    // Message sending status texts
    public static String[] statusMessages = {"等待玩家操作。",
            "等待玩家操作。",
            "信息发送中，请稍候。",
            "恭喜，信息成功发送。",
            "提醒，信息发送失败。"};

    /**
     * Twenty-seven labels addressed by position, so inserting or removing one shifts every later
     * index. For example, indices 17 to 20 hold the four difficulty names, which line up with the
     * four entries of timeLimitTexts and colorSchemes.
     */
    public static final String[] menuLabels = {"码数字喽", "接着玩儿", "响声儿",
            "帮点小忙儿", "我的疯狂指数",
            "立即疯俱乐部", "爱恨都告诉他",
            "更新更多更炫", "不想玩啦", "练练手",
            "进入游戏", "左右键关闭", "左右键开启",
            "游戏简介", "玩法说明", "按键信息", "关于",
            "初级", "中级", "高级", "专家级",
            "查看网络排名", "下载资源", "输入昵称",
            "保存关卡", "选择关卡", "积分规则"};

    /**
     * Not final, so the address can be replaced at runtime, and later reads get the new value.
     */
    public static String siteUrl = "http://wap.game.example";

    // Score thresholds per rank
    public static int[] scoreThresholds = {0, 300, 600, 1200, 1800, 2700, 3600, 4800, 6000, 7500, 9000, 10800, 12600, 14700, 16800,
            19200, 21600, 24300, 27000, 30000, 33000, 36300, 39600, 43200, 46800, 50700, 54600, 60000};

    // RGB colors per difficulty
    public static final int[][] colorSchemes = {{16777215, 13958324, 16249779, 9013641}, {16777215, 13958324, 16249779, 9013641},
            {16777215, 13958324, 16249779, 9013641}, {16777215, 13958324, 16249779, 9013641}};
}
