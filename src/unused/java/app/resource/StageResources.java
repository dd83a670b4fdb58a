/*
 * Loads and drops the game's images from packed image files and holds the game's fixed text. Each
 * load method opens one pack into the shared loader field, copies chosen indexed images into
 * public static fields keyed by an integer id, then releases the pack and nulls the loader. The
 * matching release methods only null fields, so the images stay reachable until then. Load and
 * release ids do not pair one to one: some fields filled by one load method are cleared by a
 * release method of another group, and several fields are filled from more than one pack. The text
 * arrays hold one display row or one dialogue line per entry.
 */
package app.resource;

import app.game.Logger;
import framework.core.image.PackedImages;
import javax.microedition.lcdui.Image;

public class StageResources {

    // Pack currently being read; released at the end of every load method
    private static PackedImages loader;

    /**
     * skSprite4, skSprite1 and skSprite2 are filled from the sk pack by loadStageImages (ids 11
     * and 12) or from the bk pack by loadBubbleImages, so whichever ran last decides their
     * content; only releaseBubbleImages clears these three.
     */
    public static Image skSprite4;
    public static Image skSprite1;
    public static Image skSprite2;
    /**
     * Filled with ju image 19 by loadEventImages for ids 6 and 7, but cleared by
     * releaseStageImages for ids 7 and 6, not by releaseEventImages.
     */
    public static Image sharedBackdrop;
    public static Image liSprite1;
    public static Image hfSprite1;
    public static Image hfSprite0;
    public static Image liSprite0;
    public static Image liSprite3;
    public static Image liSprite2;

    public static Image reserveImage;
    /**
     * The he images are filled by loadEffectImages, but are cleared by releaseEventImages for ids
     * 0, 3, 4 and 8.
     */
    public static Image heSprite0;
    public static Image heSprite1;
    public static Image juSprite10;
    public static Image juSprite11;
    public static Image heSprite2;
    public static Image heSprite5;
    public static Image heSprite3;
    public static Image heSprite4;
    public static Image heSprite6;
    /**
     * Filled from a different ju index per event id by loadEventImages, but only when
     * GameConfig.storyArtEnabled is set. loadBubbleImages(0) fills it with bk image 1.
     * releaseEventImages clears it.
     */
    public static Image juFlagSprite;
    public static Image juSprite1;

    public static Image juSprite9;
    public static Image juSprite8;
    public static Image juSprite16;
    public static Image juSprite17;
    /**
     * juSprite13, juSprite14 and juSprite12 come from loadEventImages ids 1 and 7 and are cleared
     * by releaseEffectImages for the same ids. juSprite15 is cleared only by
     * releaseStageImages(6).
     */
    public static Image juSprite13;
    public static Image juSprite14;
    public static Image juSprite15;
    public static Image juSprite12;
    public static Image juSprite18;

    public static Image waSprite9;
    public static Image waSprite10;
    public static Image waSprite7;
    public static Image waSprite8;
    public static Image waSprite6;
    public static Image waSprite5;
    /**
     * Holds wa images 0 to 4 in index order. The named wa fields hold images 5 to 10.
     */
    public static Image[] waSprites;

    public static Image skSprite3;
    public static Image skSprite0;
    public static Image xiSprite6;
    public static Image xiSprite5;
    public static Image xiSprite4;
    public static Image xiSprite3;
    public static Image xiSprite2;
    public static Image xiSprite1;
    public static Image xiSprite0;
    public static Image insSprite0;
    public static Image insSprite1;
    public static Image insSprite2;
    /**
     * Holds ins images 3 to 7, so insSprites[i] is pack image 3 + i.
     */
    public static Image[] insSprites;

    // 封面
    public static Image coverSprite0;
    public static Image coverSprite5;
    public static Image coverSprite3;
    public static Image coverSprite4;
    public static Image coverSprite2;
    public static Image coverSprite1;
    public static Image coverSprite6;
    public static PackedImages tempPackA;
    public static PackedImages tempPackB;
    public static PackedImages tempPackC;
    public static PackedImages tempPackD;
    public static PackedImages tempPackE;

    /**
     * Each entry is one short row of text. The empty entry sits between the two paragraphs.
     */
    public static final String[] introLines = {
            "这是一款横向卷轴ACT",
            "手机游戏，根据同名",
            "电影《哆啦A梦大雄与",
            "绿之巨人传》改编。",
            "因游戏制作上的需要，",
            "游戏与电影的故事情",
            "节、对话有不同之处。",
            "",
            "操作哆啦A梦、大雄",
            "与树小子，亲自使用",
            "哆啦A梦的神奇道具，",
            "在不可思议的世界冒",
            "险，重温剧场版的爱",
            "与感动。",
    };

    /**
     * One key binding per row, key first, then its action.
     */
    public static final String[] controlLines = {
            "2键:上跳,按住浮空",
            "1/3:斜跳,按住飞行",
            "4/6:左右移动",
            "5键:道具攻击",
            "0键:角色切换",
            "方向键:浏览地图",
            "重踩:跳起后按8键",
    };

    /**
     * The row holding three strings is still three separate entries. The empty string is one row
     * like the others.
     */
    public static final String[] storyLines = {
            "某一天，大雄在学校",
            "的后山上发现了一棵",
            "被人丢弃的小树，便",
            "带回家里。",
            "",
            "因为妈妈不允许种在",
            "后院，哆啦A梦便试",
            "着给它浇上植物自动",
            "化液，于是小树变成",
            "了一个可爱的小男孩，",
            "大雄给他取名叫“树",
            "小子”，从此大雄好",
            "像多了个亲弟弟，一",
            "起快乐的生活着。但",
            "是谁也不知道，树小",
            "子有着不曾知晓的巨", "大力量……", "",
            "究竟会有什么样的大",
            "冒险等待着我们呢…？",
    };

    /**
     * Credit rows. Each empty entry separates groups of rows.
     */
    public static final String[] creditLines = {
            "哆啦A梦",
            "大雄与绿之巨人传",
            "",
            "该游戏名称及所有相",
            "关的人物、道具、图",
            "标等设计的著作权均",
            "为",
            "SAMPLE RIGHTS INC.",
            "所有",
            "",
            "Developed by",
            "Example Games",
            "中国大陆地区由",
            "示例公司独家发行",
    };

    /**
     * Entries alternate between a label row and its value row.
     */
    public static final String[] contactLines = {
            "电话：",
            "000-00000000",
            "Email：",
            "help@publisher.example",
    };

    public static final String[] copyrightLines = {
            "© SAMPLE-RIGHTS,",
            "BOOK HOUSE, BROADCAST ONE,",
            "STUDIO NORTH,",
            "AGENCY EAST",
            "© 1970-2009 Sample Rights",
    };

    /**
     * Fourteen entries. The first names the tutorial stage, and the rest read as stage goals in
     * story order.
     */
    public static final String[] tutorialLines = {
            "教程关",
            "将小树带回家",
            "出发去空地玩",
            "获取20个铃铛",
            "找到树小子",
            "打败紫色怪桶",
            "树小子快快跑",
            "逃离水上都市",
            "寻找水源",
            "抵达地球之门",
            "找到通往地球的出口",
            "寻找绿色源头",
            "打败希拉",
            "救出树小子",
    };

    /**
     * stageIndexA and stageIndexB both have ten entries, so one index reads a matching pair.
     */
    public static final byte[] stageIndexA = {9, 0, 9, 0, 9, 0, 0, 0, 0, 0};

    public static final byte[] stageIndexB = {2, 0, 2, 0, 2, 0, 0, 0, 0, 0};

    /**
     * Dialogue text only. The speaker of each line is not stored in the array.
     */
    public static final String[] ghostDialogLines = {
            "哥哥~送检的道具准备好了吗？",
            "哆啦美啊，都准备好了。",
            "时光机器也要进行车检了哦。",
            "恩，拜托你了。",
            "那BYE BYE喽~",
            "不好，能用的道具都被拿走了！",
            "哆啦美!",
            "不行了啊，已经走了…",
            "放学这么久了，大雄怎么还不回来啊。",
            "肯定是在后山玩得忘记时间了，得赶快把他喊回来，否则妈妈又要生气了。",
    };

    /**
     * mapIdsA and mapIdsB both have two entries and line up by index.
     */
    public static final byte[] mapIdsA = {10, 7};

    public static final byte[] mapIdsB = {2, 0};

    public static final String[] endingLines = {
            "这个星球上，丰富的绿色正在……",
            "仅仅几百年而已，不可饶恕……",
            "啊，刚才什么亮了一下……唉，错觉吗？",
            "啊，等一下，我的试卷！",
            "嗯，小树宝宝，你帮我抓住它的吗？谢谢！",
            "要是茁壮成长的话，也会变成大树吧！",
            "大雄，终于找到你了。",
            "你看！",
            "好可爱的小树啊！",
            "来，我们一起回家吧。",
    };

    public static final String[] prologueLines = {
            "妈妈不允许种在院子里，大雄只好求助于哆啦A梦。哆啦A梦拿出了“植物自动化液体”，让小树成为有活动和思考能力的树小子，从此大雄好像多了一个亲弟弟一样，与树小子一起快乐地生活。",
    };

    public static final String[] spiderDialogLines = {
            "咦！大雄，这是什么？",
            "啊，可恶！别跑！小夫抓住他！",
    };

    /**
     * routeIdsA, routeIdsB and routeIdsC all have seven entries and line up by index.
     */
    public static final byte[] routeIdsA = {1, 4, 3, 2, 5, 0, 1};

    public static final byte[] routeIdsB = {0, 2, 2, 2, 0, 0, 0};

    public static final byte[] routeIdsC = {1, 1, 0, 0, 0, 0, 2};

    /**
     * Dialogue lines for the scene where the tree boy is found.
     */
    public static final String[] treeDialogLines = {
            "树小子就是在这里发现的。",
            "这地方真不错啊。",
            "哇，是树生的哦。",
            "树小子好厉害啊，做本少爷的手下吧！",
            "咭-咭-咭~",
            "树小子，怎么了？",
            "树小子，不行啊，不要乱跑！",
    };

    /**
     * Short follow-up dialogue with a danger line.
     */
    public static final String[] treeWarningLines = {
            "树小子，不要再乱跑了哦。",
            "咭-咭-咭……",
            "不好，危险！",
    };

    /**
     * The first entry is a narration paragraph. The others are dialogue lines of that chapter.
     */
    public static final String[] chapterOneLines = {
            "打败紫色怪桶后，大家突然被吸进一艘宇宙船中。在被吸进宇宙船的时候，哆啦A梦的四元百宝袋中的秘密道具有很多都不慎掉落了。当大家注意到的时候，大家已经被移动到神秘的星球上了。",
            "大雄等人被星球上的卫兵抓进水上都市的王宫监狱，而树小子则掉落到了这个星球的森林深处。",
            "咭-咭-咭……",
            "无礼的家伙，见到本公主，还不快还我的鞋子！",
            "喂，叫你站住。",
            "唉，你是哪位？",
            "什么，我是公主…，哼！",
            "有没有看到一个绿色的小家伙，他打扰了我的休息，还抢了我的鞋子！",
            "哦？",
            "啊，我的鞋子，哼，这次就放你们一马。",
    };

    /**
     * As in chapterOneLines, a long narration entry is followed by dialogue.
     */
    public static final String[] chapterTwoLines = {
            "大雄等人被“邀请”旁观绿色议会，植物星球的人对于地球的绿色每年都在减少感到强烈的不安。通过会议，得出了用植物星球的人们的手把人类打倒，拯救地球的绿色的危机的结论。神秘的长老吉突然出现，忠告大家不要因怒火失去理智，突然树小子从中溜出，引起骚乱，之后就跟长老一起消失了。大雄等人则利用哆啦A梦的“演员萝卜”道具，变成卫兵的样子，找到一艘快艇，逃脱了出来。",
            "快看，那是树小子。",
            "咭-咭-咭……",
            "孩子们，不要害怕，这里是绿星球的水上都市，我是星球的长老，守护着这里。",
            "咭-咭-咭……",
            "乖，呵呵，这个就送给你吧。",
    };

    /**
     * rewardIdsA, rewardIdsB and rewardIdsC all have six entries and line up by index.
     */
    public static final byte[] rewardIdsA = {3, 0, 4, 5, 1, 2};

    public static final byte[] rewardIdsB = {2, 0, 2, 0, 2, 0};

    public static final byte[] rewardIdsC = {0, 0, 0, 1, 2, 0};

    /**
     * Dialogue lines of the walk in search of water.
     */
    public static final String[] forestDialogLines = {
            "走了好久，肚子好饿啊。哆啦A梦，有什么吃的吗？",
            "都被哆啦美拿走啦。",
            "树小子好像没什么精神的样子。",
            "咭-咭-咭……",
            "树小子，你怎么了?",
            "好像枯树叶，从昨天就没有浇水了呢，要尽快找到水源啊。",
    };

    public static final String[] forestEventLines = {
            "在森林深处，大雄和伙伴们遇到了善良的森林原住民。但是突然出现的希拉，抓走了拥有长老叶子的树小子。原来是绿色议会已经通过了远征法，希拉要将树小子献祭，在地球上复活绿巨人，来拯救地球所谓的绿色危机。长老吉及时出现，引导着大雄前往地球，拯救树小子。",
    };

    public static final String[] invasionLines = {
            "希拉、巴鲁呐注意到时间停止了，并想到有可能有藏起来的地球人，所以开始了对地球的攻击。",
            "这里是地球？不…不会吧！而且时间好像停止了。",
            "全变成绿的了，我们要赶快找到绿色的源头！",
            "竟然是你们，看招！",
    };

    public static final String[] finalBattleLines = {
            "哆啦A梦等人晚了一步，公主已经开始了<绿的巨人>的复活仪式……为了救出树小子,大雄向着希拉走去。",
    };

    public static final String[] aftermathLines = {
            "虽然可以打败了希拉，但没能阻止巨人的复活。变成了巨人的树小子失去了控制。",
    };

    /**
     * Two narration paragraphs, one entry each.
     */
    public static final String[] epilogueLines = {
            "一切都恢复了平静，希拉明白了绿色的危机是内部的事情，莉蕾公主和树小子在绿色议会上共同发言，绿色以对话的方式给了人类时间，人们也在正视这个问题，相信每个人开始细小的行动，一定一定会成就大事，变回地球应有的面貌，一个美丽的大自然。",
            "被宇宙船吸进去的时候掉落的道具中有“暂停表”，因掉落时的冲击把地球的时间停止在遭受绿色攻击之前的那一刹那了。用“暂停表”把地球的时间重新开动之后，地球恢复了原样。树小子决定留在进化的植物文明世界中学习，成为一个和长老一样的人，大家从此分别，不知何日才能再见。树小子，再见了，珍重！",
    };

    /**
     * Private, so the class is used only through its static members.
     */
    private StageResources() {
        System.out.println("new Res()!!");
    }

    /**
     * Handles ids 3, 6, 7, 11, 12 and 13. Any other id opens no pack and skips to the final
     * release, which finds loader null. Each case reads only the indices listed, so images left
     * out stay undecoded fields.
     */
    public static void loadStageImages(int id) {
        switch (id) {
            case 7:
                // Any exception thrown while opening or reading the pack is caught and discarded
                // here, and the getImage calls below still run.
                try {
                    // Each pack is opened with a count one greater than the highest index read
                    // from it in this class: wa 11 with indices 0 to 10, sk 5, xi 7, hf 2, ins 8,
                    // li 4.
                    loader = new PackedImages("wa", 11, 0);
                    loader.load();
                } catch (Exception e) {
                }
                waSprite7 = loader.getImage(7);
                waSprite9 = loader.getImage(9);
                waSprite8 = loader.getImage(8);
                waSprite6 = loader.getImage(6);
                waSprite5 = loader.getImage(5);
                waSprite10 = loader.getImage(10);
                // A new array is made on each call, so an array kept from an earlier load is not
                // changed.
                waSprites = new Image[5];
                waSprites[0] = loader.getImage(0);
                waSprites[1] = loader.getImage(1);
                waSprites[2] = loader.getImage(2);
                waSprites[3] = loader.getImage(3);
                waSprites[4] = loader.getImage(4);
                break;
            // Id 12 reads two packs in turn. Only sk images 4, 1 and 2 are taken here, while id 11
            // takes all five.
            case 12:
                try {
                    loader = new PackedImages("sk", 5, 0);
                    loader.load();
                } catch (Exception e) {
                }
                skSprite4 = loader.getImage(4);
                skSprite1 = loader.getImage(1);
                skSprite2 = loader.getImage(2);
                // The sk pack is released before loader is reassigned. Otherwise the new
                // assignment would drop the only reference without calling release. The final
                // release after the switch then closes the xi pack.
                if (loader != null) {
                    loader.release();
                    loader = null;
                }
                try {
                    loader = new PackedImages("xi", 7, 0);
                    loader.load();
                } catch (Exception e) {
                }
                xiSprite6 = loader.getImage(6);
                xiSprite5 = loader.getImage(5);
                xiSprite4 = loader.getImage(4);
                xiSprite3 = loader.getImage(3);
                xiSprite2 = loader.getImage(2);
                xiSprite0 = loader.getImage(0);
                xiSprite1 = loader.getImage(1);
                break;
            case 11:
                try {
                    loader = new PackedImages("sk", 5, 0);
                    loader.load();
                } catch (Exception e) {
                }
                skSprite3 = loader.getImage(3);
                skSprite0 = loader.getImage(0);
                skSprite4 = loader.getImage(4);
                skSprite1 = loader.getImage(1);
                skSprite2 = loader.getImage(2);
                break;
            case 3:
                try {
                    loader = new PackedImages("hf", 2, 0);
                    loader.load();
                } catch (Exception e) {
                }
                hfSprite1 = loader.getImage(1);
                hfSprite0 = loader.getImage(0);
                break;
            case 13:
                try {
                    loader = new PackedImages("ins", 8, 0);
                    loader.load();
                } catch (Exception e) {
                }
                insSprite0 = loader.getImage(0);
                insSprite1 = loader.getImage(1);
                insSprite2 = loader.getImage(2);
                insSprites = new Image[5];
                // For i from 0 to 4 this reads ins images 3 to 7. insSprite0 to insSprite2 have
                // already taken 0 to 2.
                for (int i = 0; i < 5; i++) {
                    insSprites[i] = loader.getImage(3 + i);
                }
                break;
            case 6:
                try {
                    loader = new PackedImages("li", 4, 0);
                    loader.load();
                } catch (Exception e) {
                }
                liSprite2 = loader.getImage(2);
                liSprite3 = loader.getImage(3);
                liSprite1 = loader.getImage(1);
                liSprite0 = loader.getImage(0);
                break;
        }
        // loader is static, so without this release a pack would stay held between calls. Setting
        // it to null is what makes the null checks in later methods meaningful.
        if (loader != null) {
            loader.release();
            loader = null;
        }
    }

    /**
     * Clears by id, but not as a mirror of loadStageImages. Id 12 clears only the xi images,
     * leaving sk 4, 1 and 2 for releaseBubbleImages. Id 11 clears only skSprite3 and skSprite0.
     * Ids 7 and 6 also clear images that loadEventImages filled. Other ids do nothing.
     */
    public static void releaseStageImages(int id) {
        switch (id) {
            case 7:
                sharedBackdrop = null;
                waSprite7 = null;
                waSprite9 = null;
                waSprite8 = null;
                waSprite6 = null;
                waSprite5 = null;
                waSprite10 = null;
                if (waSprites != null) {
                    // Slots are nulled before the array is dropped, so any other holder of this
                    // same array also loses its images.
                    for (int i = 0; i < waSprites.length; i++) {
                        waSprites[i] = null;
                    }
                    waSprites = null;
                }
                break;
            case 12:
                xiSprite6 = null;
                xiSprite5 = null;
                xiSprite4 = null;
                xiSprite3 = null;
                xiSprite2 = null;
                xiSprite0 = null;
                xiSprite1 = null;
                break;
            case 11:
                skSprite3 = null;
                skSprite0 = null;
                break;
            case 3:
                hfSprite1 = null;
                hfSprite0 = null;
                break;
            case 13:
                insSprite0 = null;
                insSprite1 = null;
                insSprite2 = null;
                if (insSprites != null) {
                    for (int i = 0; i < insSprites.length; i++) {
                        insSprites[i] = null;
                    }
                    insSprites = null;
                }
                break;
            case 6:
                // sharedBackdrop and juSprite15 were filled by loadEventImages(6). This case is
                // where they are cleared.
                sharedBackdrop = null;
                liSprite2 = null;
                liSprite3 = null;
                liSprite1 = null;
                liSprite0 = null;
                juSprite15 = null;
                break;

        }
    }

    /**
     * The he pack is always opened, even for an id with no case below. In that case it is released
     * at once and no field changes.
     */
    public static void loadEffectImages(int id) {
        try {
            loader = new PackedImages("he", 7, 0);
            loader.load();
        } catch (Exception e) {
        }
        switch (id) {
            // Ids 4 and 8 share one case and take six images, skipping index 1. Id 0 takes only 0
            // and 1, and id 3 takes only 4.
            case 4:
            case 8:
                heSprite0 = loader.getImage(0);
                heSprite2 = loader.getImage(2);
                heSprite5 = loader.getImage(5);
                heSprite3 = loader.getImage(3);
                heSprite4 = loader.getImage(4);
                heSprite6 = loader.getImage(6);
                break;
            case 0:
                heSprite0 = loader.getImage(0);
                heSprite1 = loader.getImage(1);
                break;
            case 3:
                heSprite4 = loader.getImage(4);
                break;
        }
        if (loader != null) {
            loader.release();
            loader = null;
        }
    }

    /**
     * Reads the 20-image ju pack. The flag index depends on the id: 2 reads 0, 6 reads 2, 7 reads
     * 3, 9 reads 4, 12 reads 5 and 14 reads 6. When GameConfig.storyArtEnabled is false,
     * juFlagSprite keeps whatever it held before.
     */
    public static void loadEventImages(int id) {
        try {
            loader = new PackedImages("ju", 20, 0);
            loader.load();
        } catch (Exception e) {
        }
        switch (id) {
            case 1:
                juSprite9 = loader.getImage(9);
                juSprite8 = loader.getImage(8);
                juSprite16 = loader.getImage(16);
                juSprite17 = loader.getImage(17);
                juSprite10 = loader.getImage(10);
                juSprite11 = loader.getImage(11);
                juSprite13 = loader.getImage(13);
                juSprite14 = loader.getImage(14);
                break;
            case 6:
                // Image 19 is the last one in the pack and is shared by ids 6 and 7.
                sharedBackdrop = loader.getImage(19);
                if (GameConfig.storyArtEnabled) {
                    juFlagSprite = loader.getImage(2);
                    juSprite1 = loader.getImage(1);
                }
                juSprite15 = loader.getImage(15);
                break;
            case 7:
                sharedBackdrop = loader.getImage(19);
                if (GameConfig.storyArtEnabled) {
                    juFlagSprite = loader.getImage(3);
                }
                juSprite13 = loader.getImage(13);
                juSprite12 = loader.getImage(12);
                break;
            case 2:
                if (GameConfig.storyArtEnabled) {
                    juFlagSprite = loader.getImage(0);
                }
                break;
            case 3:
                juSprite18 = loader.getImage(18);
                break;
            case 9:
                if (GameConfig.storyArtEnabled) {
                    juFlagSprite = loader.getImage(4);
                }
                break;
            case 12:
                if (GameConfig.storyArtEnabled) {
                    juFlagSprite = loader.getImage(5);
                }
                break;
            case 14:
                if (GameConfig.storyArtEnabled) {
                    juFlagSprite = loader.getImage(6);
                    // Id 14 puts ju image 7 into juSprite1, while id 6 puts image 1 there, so the
                    // field's content depends on the last event loaded.
                    juSprite1 = loader.getImage(7);
                }
                break;
        }
        if (loader != null) {
            loader.release();
            loader = null;
        }
    }

    /**
     * Clears story images and also he images, because effect ids 0, 3, 4 and 8 are released here.
     * Id 1 leaves juSprite13 and juSprite14, and id 7 leaves juSprite13 and juSprite12, to
     * releaseEffectImages. Id 6 leaves sharedBackdrop and juSprite15 to releaseStageImages.
     */
    public static void releaseEventImages(int id) {
        // Logs the id before clearing, so each release call appears in the log even when the id
        // matches no case.
        Logger.log(new StringBuffer().append("释放剧情图片：").append(id).toString());
        switch (id) {
            case 1:
                juSprite9 = null;
                juSprite8 = null;
                juSprite16 = null;
                juSprite17 = null;
                juSprite10 = null;
                juSprite11 = null;
                break;
            case 6:
                juFlagSprite = null;
                juSprite1 = null;
                break;
            case 7:
            case 9:
            case 12:
                juFlagSprite = null;
                break;
            case 4:
            case 8:
                heSprite0 = null;
                heSprite2 = null;
                heSprite5 = null;
                heSprite3 = null;
                heSprite4 = null;
                heSprite6 = null;
                break;
            case 2:
                juFlagSprite = null;
                break;
            // Id 3 clears heSprite4 from loadEffectImages(3) and juSprite18 from
            // loadEventImages(3) together.
            case 3:
                heSprite4 = null;
                juSprite18 = null;
                break;
            case 0:
                juFlagSprite = null;
                heSprite0 = null;
                heSprite1 = null;
                break;
            case 14:
                juFlagSprite = null;
                juSprite1 = null;
                break;
        }
    }

    /**
     * Only ids 1 and 7 do anything. They clear the ju images that loadEventImages left for this
     * method, even though the name points to the he images.
     */
    public static void releaseEffectImages(int id) {
        switch (id) {
            case 1:
            case 7:
                juSprite13 = null;
                juSprite14 = null;
                juSprite12 = null;
                break;
        }
    }

    /**
     * Fills the shared sk fields with images from the 10-image bk pack. Each id picks its own
     * indices. Ids 11 and 12, and any id without a case, set nothing.
     */
    public static void loadBubbleImages(int id) {
        try {
            loader = new PackedImages("bk", 10, 0);
            loader.load();
        } catch (Exception e) {
        }

        switch (id) {
            case 0:
            case 2:
                // Ids 0 and 2 share the sprite picks. Only id 0 also sets juFlagSprite, from bk
                // image 1.
                if (id == 0) {
                    juFlagSprite = loader.getImage(1);
                }
                skSprite4 = loader.getImage(3);
                skSprite1 = loader.getImage(4);
                skSprite2 = loader.getImage(2);
                break;
            // Example: id 1 sets skSprite4 to bk image 3, skSprite1 to image 4 and skSprite2 to
            // image 6.
            case 1:
                skSprite4 = loader.getImage(3);
                skSprite1 = loader.getImage(4);
                skSprite2 = loader.getImage(6);
                break;
            case 3:
                skSprite4 = loader.getImage(3);
                skSprite1 = loader.getImage(4);
                skSprite2 = loader.getImage(0);
                break;
            // skSprite4 is a transformed copy of bk image 3. skSprite1 is not assigned for ids 4
            // and 5, so it keeps its earlier value.
            case 4:
            case 5:
                skSprite4 = loader.getTransformedImage(3, (byte) 6);
                skSprite2 = loader.getImage(6);
                break;

            // Ids 6, 8 and 9 set only skSprite1, leaving the other two sk fields as they were.
            case 6:
            case 8:
            case 9:
                skSprite1 = loader.getImage(5);
                break;
            case 7:
                skSprite1 = loader.getImage(9);
                break;
            case 10:
                skSprite1 = loader.getImage(8);
                break;
            case 13:
                skSprite1 = loader.getImage(7);
                break;
        }
        if (loader != null) {
            loader.release();
            loader = null;
        }
    }

    /**
     * Clears the three shared sk fields whichever pack filled them, including fields set by
     * loadStageImages for ids 11 and 12.
     */
    public static void releaseBubbleImages() {
        skSprite4 = null;
        skSprite1 = null;
        skSprite2 = null;
    }

    /**
     * Takes all seven cover images from the cov pack in a single pass, then releases the pack.
     */
    public static void loadCoverImages() {
        try {
            loader = new PackedImages("cov", 7, 0);
            loader.load();
        } catch (Exception e) {
        }
        coverSprite6 = loader.getImage(6);
        coverSprite0 = loader.getImage(0);
        coverSprite3 = loader.getImage(3);
        coverSprite4 = loader.getImage(4);
        coverSprite5 = loader.getImage(5);
        coverSprite2 = loader.getImage(2);
        coverSprite1 = loader.getImage(1);
        Logger.log("Load cover image!!!!!!!");
        if (loader != null) {
            loader.release();
            loader = null;
        }
    }

    /**
     * Clears all seven cover fields, including the ones filled by loadCoverSubImages and
     * loadCoverBaseImage.
     */
    public static void releaseCoverImages() {
        Logger.log("dis cover!!!!");
        coverSprite6 = null;
        coverSprite0 = null;
        coverSprite5 = null;
        coverSprite3 = null;
        coverSprite4 = null;
        coverSprite2 = null;
        coverSprite1 = null;
    }

    /**
     * Reopens the whole cov pack just to take images 2 and 1. Each call pays for a full pack load.
     */
    public static void loadCoverSubImages() {
        try {
            loader = new PackedImages("cov", 7, 0);
            loader.load();
        } catch (Exception e) {
        }
        coverSprite2 = loader.getImage(2);
        coverSprite1 = loader.getImage(1);
        if (loader != null) {
            loader.release();
            loader = null;
        }
    }

    /**
     * Reopens the cov pack for image 0 only. releaseCoverBaseImage is its matching release.
     */
    public static void loadCoverBaseImage() {
        try {
            loader = new PackedImages("cov", 7, 0);
            loader.load();
        } catch (Exception e) {
        }
        coverSprite0 = loader.getImage(0);
        if (loader != null) {
            loader.release();
            loader = null;
        }
    }

    /**
     * Clears only coverSprite0. The other cover fields stay until releaseCoverImages.
     */
    public static void releaseCoverBaseImage() {
        coverSprite0 = null;
    }
}
