/**
 * Holds the dialogue currently being shown as an array of lines and hands one line at a time to
 * the GameCanvas given at construction. Each load method replaces lines with a fixed script. The
 * script is chosen by scene or girl index, and some loaders also choose by the girl's mood or by
 * whether an answer or invitation succeeded. A value outside the handled cases leaves the previous
 * script in place. advance shows lines[lineIndex] and flags whether it is the final line, but no
 * loader touches lineIndex, so the caller must keep it inside the newly loaded array. loadReaction
 * is the only method here that changes a girl's mood, and loadMilestoneEvent sets the game's won
 * flag.
 */
public final class DialogueScript {
    /**
     * Shared game state goes through this reference: girls' mood, placeNames, selectedOption and
     * gameWon are read or written here, and showDialog receives each line.
     */
    GameCanvas game;
    /**
     * Script currently on screen; it stays null until a loader runs, so calling advance first
     * throws a NullPointerException. Each loader assigns a fresh array rather than editing the old
     * one.
     */
    String[] lines;
    /**
     * Position in lines that advance shows. Nothing in this class increments or resets it, and
     * loading a shorter script does not clamp it. For example, lineIndex 5 left over after loading
     * a one-line script makes advance throw ArrayIndexOutOfBoundsException.
     */
    public int lineIndex = 0;

    public DialogueScript(GameCanvas g) {
        game = g;
    }

    /**
     * Scenes 1 to 5 each install a fixed script; any other number is ignored and the previous
     * lines remain.
     */
    public final void loadIntroScene(int scene) {
        switch (scene) {
            case 1: {
                String[] lines_a = {"玩家：这就是我梦想中的大学了吗，似乎有些不一样。算了，先不管这个了，手续已经办好了，现在去宿舍看 一下吧。"};
                lines = lines_a;
                break;
            }
            case 2: {
                // Eight lines, so advance sends true only when lineIndex is 7.
                String[] lines_b = {"玩家：405？是这里了，看起来好象还不错。", "肖阳：你好，你也是住这个宿舍吗？", "玩家：是的。", "肖阳：我叫肖阳，以后就是你的室友了。", "玩家：我叫玩家，很高兴认识你。", "肖阳：你对学校还不熟悉吧，我来给你介绍下吧，我可是专门去请教了师兄的哦。", "玩家：好，谢谢你。", "肖阳：这个宿舍以后就是我们的“窝”了，在这里可以打电话、聊聊天，了解自己最近各方面的情况，查看日历等，当然，最主要的就累了一天后能舒服的睡一觉。"};
                lines = lines_b;
                break;

            }
            case 3: {
                String[] lines_c = {"肖阳：出了宿舍就是我们的校园了，有很多地方可去，比如图书馆、绘画室等等，以后我们的学习就要在那里进行了。"};
                lines = lines_c;
                break;

            }
            case 4: {
                String[] lines_d = {"肖阳：如果你想到学校外面去逛逛，从校门出去就可以了，学校周围有很多好玩的地方。可都是约会的好地方哦。"};
                lines = lines_d;
                break;

            }
            case 5: {
                String[] lines_e = {"肖阳：我们的课程分为必修的理科和计算机，选修的包括文学、艺术和体育，但是5门都要进行考试。我知道的基本上就是这样了，以后发现新的事情再告诉你吧，有空可以多和我聊聊。对了，我还发现件事，你肯定想知道。", "玩家：什么事？", "肖阳：我们学校有很多美女哦，真是太幸福了，当初报这所学校真是明智啊。", "玩家：……", "肖阳：不要这种表情，你很快就会感受到这种幸福的。"};
                lines = lines_e;
                break;

            }
        }
    }

    /**
     * Shows only the current line; the second argument is true just when it is the final one. For
     * example, with eight lines, index 7 sends true and indices 0 to 6 send false. Calling it
     * again without changing lineIndex shows the same line again.
     */
    public final void advance() {
        if (this.lineIndex == this.lines.length - 1) {
            game.showDialog(this.lines[this.lineIndex], true);
        } else {
            game.showDialog(this.lines[this.lineIndex], false);
        }
    }

    /**
     * Girl indices 0, 1 and 2 select each girl's first-encounter script; other indices leave lines
     * as they were.
     */
    public final void loadFirstMeeting(int girlIndex) {
        switch (girlIndex) {
            case 0: {
                String[] lines_a = {"玩家：今天来借书的人好象不多啊。恩？地上有张借书卡，是谁这么大意。林晓雨？应该是个女孩吧", "林晓雨：不好意思，你是不是拣到张借书卡？", "玩家：是的，你是林晓雨？", "林晓雨：恩，我刚才走的太急了，不小心掉了。", "玩家：还给你吧，以后小心点，丢了很麻烦的。", "林晓雨：谢谢你了。我先走了，再见。"};
                lines = lines_a;
                break;

            }
            case 1: {
                String[] lines_b = {"玩家：哇，这画画的太棒了，不知道出自谁的手啊。", "夏欣：是我画的，你也喜欢绘画吗？", "玩家：我画的可就差远了。", "夏欣：只要勤加练习，你也可以画成这样的。", "玩家：是吗？那我要好好加油了。", "夏欣：我叫夏欣，希望以后也能见到你的作品。"};
                lines = lines_b;
                break;

            }
            case 2: {
                String[] lines_c = {"玩家：好累啊，跑不动了。", "于萱：真差劲，跑两步就不行了", "玩家：……", "于萱：你啊，要加强锻炼啊，作为男生体育怎么能这么差！", "玩家：你是谁啊，干吗这么说我。", "于萱：我叫于萱，怎么，不服气吗，要不要来比赛啊。", "玩家：还是算了。"};
                lines = lines_c;
                break;

            }
        }
    }

    /**
     * Same index scheme as loadFirstMeeting, with the second-encounter scripts; unmatched indices
     * keep the old lines.
     */
    public final void loadSecondMeeting(int girlIndex) {
        switch (girlIndex) {
            case 0: {
                String[] lines_a = {"林晓雨：咦，你不是上次拣到我借书卡的那个男生吗，看来你也很喜欢文学啊。", "玩家：是的，我以前文学方面是弱项，现在想多提升一下。", "林晓雨：文学作品能陶冶人的情操，多接触有很多好处的。对了，你也是今年的新生吗？", "玩家：恩，我叫玩家，是计算机系的。", "林晓雨：很高兴认识你，我叫……", "玩家：林晓雨，我知道，上次从借书卡上看到的。", "林晓雨：对哦，那不耽误你了，我先走了。", "玩家：再见。"};
                lines = lines_a;
                break;

            }
            case 1: {
                String[] lines_b = {"夏欣：画的不错了啊，看来你下了很大工夫啊。", "玩家：见笑了，我这种水平比起你还差远了。", "夏欣：这种速度已经不错了，继续努力吧。"};
                lines = lines_b;
                break;

            }
            case 2: {
                String[] lines_c = {"于萱：又见到你了，看样子有点进步，但还差的远呢", "玩家：……"};
                lines = lines_c;
                break;

            }
        }
    }

    /**
     * Same index scheme again, with the third-encounter scripts; the three scripts share one shape
     * and differ only in names and topic.
     */
    public final void loadThirdMeeting(int girlIndex) {
        switch (girlIndex) {
            case 0: {
                String[] lines_a = {"玩家：嗨，林晓雨，又见面了。", "林晓雨：是你啊，真巧。最近在忙什么呢？", "玩家：没什么特别的，看了很多文学方面的书，但是似乎有很多地方还不明白。", "林晓雨：慢慢来，这要靠不断积累才行。", "玩家：恩，看来我要更加努力了。"};
                lines = lines_a;
                break;

            }
            case 1: {
                String[] lines_b = {"玩家：嗨，夏欣，又见面了。", "夏欣：是你啊，真巧。最近在忙什么呢？", "玩家：没什么特别的，做了很多绘画的练习，但是似乎没什么进步了。", "夏欣：慢慢来，这要靠不断积累才行。", "玩家：恩，看来我要更加努力了。"};
                lines = lines_b;
                break;

            }
            case 2: {
                String[] lines_c = {"玩家：嗨，于萱，又见面了。", "于萱：是你啊，真巧。最近在忙什么呢？", "玩家：没什么特别的，我现在锻炼的很不错了哦。", "于萱：是吗，那找时间比赛一下吧。", "主人公：比赛啊，好，找机会吧。"};
                lines = lines_c;
                break;

            }
        }
    }

    /**
     * Girl indices 0 to 2 select that girl's final scene.
     */
    public final void loadMilestoneEvent(int girlIndex) {
        switch (girlIndex) {
            case 0: {
                String[] lines_a = {"玩家：恭喜你！你写的那篇小说获得了文艺界的好评被评选为最佳新人奖！", "林晓雨：不，不，没有你的帮助我自己是无法完成那部作品的。", "玩家：你太谦虚了。", "林晓雨：我……我还想和你一起……写更多更多的小说……", "玩家：我……我也是……"};
                lines = lines_a;
                break;

            }
            case 1: {
                String[] lines_b = {"夏欣：恭喜你，你画的画《玫瑰之舞》获得了最佳新人奖！", "玩家：这些都离不开你每次给我细心的指导啊，这幅《玫瑰之舞》就送给你了。", "夏欣：你……什么时候……能送我朵真正的玫瑰呢？", "玩家：我……其实……很早之前就想送了……", "夏欣：玩家……"};
                lines = lines_b;
                break;

            }
            case 2: {
                String[] lines_c = {"篮球比赛中", "玩家：于萱！加油 ！", "于萱：呀！", "于萱一不小心扭到了脚，玩家冲了上去把她从球场中抱了出来。", "玩家：你怎么样，脚有没有事啊？", "于萱：没……没关系的。", "玩家：脚都肿成这样子了还说没事？", "于萱：玩家，你一直……一直是这么关心我的？", "玩家：当然了！我不关心你还能关心谁啊！", "玩家背起于萱去医务室了，比赛结果怎么样了，他们已经不再关心了……"};
                lines = lines_c;
                break;

            }
        }
        // Set after the switch, so gameWon becomes true for any girlIndex, including one with no
        // matching case, which then keeps the old lines.
        game.gameWon = true;
    }

    public final void loadGreeting(int girlIndex) {
        // Mood is read once before branching and picks one of three tiers: above 89, 50 to 89, or
        // 49 and below. For example, mood 90 gives the first script, 50 the second and 49 the
        // third.
        int mes = game.girls[girlIndex].mood;
        switch (girlIndex) {
            case 0: {
                if (mes > 89) {
                    String[] lines_a = {"玩家：嗨，晓雨。", "林晓雨：你好，图书馆是个很棒的地方吧。", "玩家：是啊，这里就是知识的海洋啊！", "林晓雨：是么？我看看我们的才子现在有多厉害了。"};
                    lines = lines_a;
                    // Each tier ends in break, so control never drops into the next tier or into
                    // the next girl's case.
                    break;
                }
                // Reached only when mood is 89 or less, so this tier covers 50 to 89.
                if (mes > 49) {
                    String[] lines_b = {"玩家：林晓雨，好啊。", "林晓雨：好，最近经常看见你来图书馆呢。", "玩家：是啊，我也要发奋努力学习。", "林晓雨：那我来帮你加强记忆吧。"};
                    lines = lines_b;
                    break;
                }
                // Fallback for mood 49 or below, negative values included.
                String[] lines_c = {"玩家：林晓雨，你好。", "林晓雨：你好。", "玩家：咱们随便聊点什么吧。", "林晓雨：最近我常常见你来图书馆，那咱们聊下知识上的内容吧。", "玩家：好……好啊。（坏了，不知道答不答的上呢。）"};
                lines = lines_c;
                break;

            }
            case 1: {
                if (mes > 89) {
                    String[] lines_a = {"玩家：嗨，夏欣。", "夏欣：好啊，怎么样喜欢上画室这个地方了吧？", "玩家：是啊，这里简直是艺术的殿堂！", "夏欣：呵呵，让我看看整天泡在艺术殿堂里的艺术家的知识有多渊博吧"};
                    lines = lines_a;
                    break;
                }
                if (mes > 49) {
                    String[] lines_b = {"玩家：夏欣，好啊。", "夏欣：好，最近你来画室的次数比较少啊，课程很吃力么？", "玩家：不是的，只是有点忙。", "夏欣：我看看你美术知识有没有落下。"};
                    lines = lines_b;
                    break;
                }
                String[] lines_c = {"玩家：夏欣，你好。", "夏欣：你好。", "玩家：咱们随便聊点什么吧。", "夏欣：你经常来画室吧，那我来问你几个美术的基本知识吧。", "玩家：好……好啊。（坏了，不知道答不答的上呢。）"};
                lines = lines_c;
                break;

            }
            case 2: {
                if (mes > 89) {
                    String[] lines_a = {"玩家：嗨，于萱。", "于萱：好啊，怎么样，体会到体育的魅力是无限的吧。", "玩家：是啊，这里大家都这么努力，看的我热血沸腾！", "于萱：那，热血小子，让我看看你到底有多热爱体育。"};
                    lines = lines_a;
                    break;
                }
                if (mes > 49) {
                    String[] lines_b = {"玩家：于萱，好啊。", "于萱：好，怎么最近很少看见你了，是不是最近偷懒没来啊！", "玩家：不是的，只是有点忙。", "于萱：让我看看你体育知识落后了多少！"};
                    lines = lines_b;
                    break;
                }
                String[] lines_c = {"玩家：于萱，你好。", "于萱：你好。", "玩家：咱们随便聊点什么吧。", "于萱：你经常来锻炼吧，那我来看看你是真的喜欢锻炼还是来看热闹的。", "玩家：好……好啊。（坏了，不知道答不答的上呢。）"};
                lines = lines_c;
                break;

            }
        }
    }

    public final void loadReaction(int girlIndex, boolean success) {
        // The tier comes from the mood before this answer is counted. For example, with mood 89
        // and success, mood becomes 90 but the reply still comes from the 50 to 89 tier.
        int mes = game.girls[girlIndex].mood;
        // A success adds one point only while mood is below 99, so repeated successes stop at 99;
        // a failure never lowers it.
        if (success && game.girls[girlIndex].mood < 99) {
            game.girls[girlIndex].mood++;
        }
        switch (girlIndex) {
            case 0: {
                // Every branch in this case ends with break, so a girl-0 reply never falls through
                // into girl 1's case.
                if (mes > 89) {
                    if (success) {
                        String[] lines_vb = {"林晓雨：你的知识面已经超过我了呢。"};
                        lines = lines_vb;
                        break;
                    } else {
                        String[] lines_db = {"林晓雨：别灰心，人难免有忘记的时候，下次努力啊。"};
                        lines = lines_db;
                        break;
                    }

                }
                // Reached only when the earlier mood was 89 or less.
                if (mes > 49) {
                    if (success) {
                        String[] lines_e = {"林晓雨：很不错啊，以后继续加油啊。"};
                        lines = lines_e;
                        break;
                    }
                    String[] lines_f = {"林晓雨：看来你需要再认真一点了。"};
                    lines = lines_f;
                    break;
                }
                // Remaining tier, for an earlier mood of 49 or below. For example, mood 30 with
                // success answers from here and raises mood to 31.
                if (success) {
                    String[] lines_h = {"林晓雨：恩，看来这些天你来图书馆学习用心了呢。以后也要加油啊。"};
                    lines = lines_h;
                    break;
                } else {
                    String[] lines_i = {"林晓雨：你来这里到底是为了什么啊，希望你下次能认真一点。"};
                    lines = lines_i;
                    break;

                }
            }
            // Same tier and outcome layout as girl 0, and each branch also breaks.
            case 1: {
                if (mes > 89) {
                    if (success) {
                        String[] lines_vb = {"夏欣：啊，我觉得你已经快超过导师了。"};
                        lines = lines_vb;
                        break;
                    } else {
                        String[] lines_db = {"夏欣：别在意，只要多练习能赶上来的。"};
                        lines = lines_db;
                        break;
                    }

                }
                if (mes > 49) {
                    if (success) {
                        String[] lines_e = {"夏欣：很不错啊，以后继续加油啊。"};
                        lines = lines_e;
                        break;
                    }
                    String[] lines_f = {"夏欣：看来你需要再认真一点了。"};
                    lines = lines_f;
                    break;
                }
                if (success) {
                    String[] lines_h = {"夏欣：恩，看来你也有努力啊。"};
                    lines = lines_h;
                    break;
                } else {
                    String[] lines_i = {"夏欣：你下次不要来这里浪费时间了。"};
                    lines = lines_i;
                    break;

                }
            }
            case 2: {
                if (mes > 89) {
                    if (success) {
                        String[] lines_vb = {"于萱：不错哦，下次校队比赛你也来参见吧。"};
                        lines = lines_vb;
                        break;
                    } else {
                        String[] lines_db = {"于萱：回去后多看看比赛，好好学习一下。"};
                        lines = lines_db;
                        break;
                    }

                }
                if (mes > 49) {
                    if (success) {
                        String[] lines_e = {"于萱：还可以，但是记住锻炼要持之以恒。"};
                        lines = lines_e;
                        break;
                    }
                    String[] lines_f = {"于萱：看来你需要加强锻炼了，去！绕操场跑10圈。"};
                    lines = lines_f;
                    break;
                }
                if (success) {
                    String[] lines_h = {"于萱：恩，加油锻炼吧。"};
                    lines = lines_h;
                    break;
                } else {
                    String[] lines_i = {"于萱：来这里看热闹的话还不如回去看电视吧。"};
                    lines = lines_i;
                    break;

                }
            }
        }
    }

    public final void loadFarewell(int girlIndex) {
        // Uses the same three mood tiers as loadGreeting but only reads mood; nothing here changes
        // it.
        int mes = game.girls[girlIndex].mood;
        switch (girlIndex) {
            case 0: {
                // Mood above 89 gives the warmest farewell, e.g. mood 95 takes this branch.
                if (mes > 89) {
                    String[] lines_a = {"玩家：你好晓雨。", "林晓雨：你好……最近有没有想我啊。", "玩家：有啊，随时都在想啊！", "林晓雨：呵呵"};
                    lines = lines_a;
                    break;
                }
                if (mes > 49) {
                    String[] lines_b = {"玩家：你好。", "林晓雨：你好啊，最近过的怎么样啊。", "玩家：还好啦。"};
                    lines = lines_b;
                    break;
                }
                // Mood 49 or below gives the girl's hurried exit.
                String[] lines_c = {"玩家：你好。", "林晓雨：我还有事情，先走了啊。", "玩家：再见。（走的好急啊）"};
                lines = lines_c;
                break;

            }
            case 1: {
                if (mes > 89) {
                    String[] lines_a = {"玩家：你好夏欣。", "夏欣：你好……最近有没有想我啊。", "玩家：有啊，随时都在想啊！", "夏欣：呵呵"};
                    lines = lines_a;
                    break;
                }
                if (mes > 49) {
                    String[] lines_b = {"玩家：你好。", "夏欣：你好啊，最近过的怎么样啊。", "玩家：还好啦。"};
                    lines = lines_b;
                    break;
                }
                String[] lines_c = {"玩家：你好。", "夏欣：我还有事情，先走了啊。", "玩家：再见。（走的好急啊）"};
                lines = lines_c;
                break;

            }
            case 2: {
                if (mes > 89) {
                    String[] lines_a = {"玩家：你好于萱。", "于萱：你好……最近有没有想我啊。", "玩家：有啊，随时都在想啊！", "于萱：呵呵"};
                    lines = lines_a;
                    break;
                }
                if (mes > 49) {
                    String[] lines_b = {"玩家：你好。", "于萱：你好啊，最近过的怎么样啊。", "玩家：还好啦。"};
                    lines = lines_b;
                    break;
                }
                String[] lines_c = {"玩家：你好。", "于萱：我还有事情，先走了啊。", "玩家：再见。（走的好急啊）"};
                lines = lines_c;
                break;

            }
        }
    }

    /**
     * Wraps one entry of a QuizData line table in a one-element array, so advance reports it as
     * the last line at once. Type picks the table (1 to 4) and index the entry; any other type
     * leaves lines unchanged.
     */
    public final void loadQuestion(int type, int index) {
        switch (type) {
            case 1: {
                // The table lookup runs before lines is assigned, so an index outside the table
                // throws ArrayIndexOutOfBoundsException and the previous script stays.
                String[] lines_a = {QuizData.typeOneLines[index]};
                lines = lines_a;
                break;
            }
            case 2: {
                String[] lines_b = {QuizData.typeTwoLines[index]};
                lines = lines_b;
                break;

            }
            case 3: {
                String[] lines_c = {QuizData.typeThreeLines[index]};
                lines = lines_c;
                break;

            }
            case 4: {
                String[] lines_d = {QuizData.typeFourLines[index]};
                lines = lines_d;
                break;

            }
        }
    }

    /**
     * Both outcomes share the first four lines and differ only in the girl's answer and the
     * player's reply. Whether the invitation succeeds is decided by the caller and passed in.
     */
    public final void loadInvitation(int girlIndex, boolean success) {
        switch (girlIndex) {
            case 0: {
                if (success) {
                    // The invited place is read from placeNames at selectedOption plus 28 when the
                    // script is built. selectedOption must therefore already hold the player's
                    // choice, and a later change to it does not alter the loaded text.
                    String[] lines_a = {"林晓雨：喂，你好，我是林晓雨。", "玩家：喂，我是玩家。", "林晓雨：哦，是你啊，有什么事吗？", "玩家：星期日有空吗？我想邀请你去" + game.placeNames[game.selectedOption + 28], "林晓雨：哦，好啊，那到时候见了。", "玩家：好的，到时候见。"};
                    lines = lines_a;
                    break;
                } else {
                    String[] lines_b = {"林晓雨：喂，你好，我是林晓雨。", "玩家：喂，我是玩家。", "林晓雨：哦，是你啊，有什么事吗？", "玩家：星期日有空吗？我想邀请你去" + game.placeNames[game.selectedOption + 28], "林晓雨：呃……不好意思，那天我有事情，去不了了。", "玩家：这样啊，没关系，那下次再约吧。"};
                    lines = lines_b;
                    break;

                }
            }
            // Same pattern as girl 0; every branch breaks, so no case falls through.
            case 1: {
                if (success) {
                    String[] lines_c = {"夏欣：喂，你好，我是夏欣。", "玩家：喂，我是玩家。", "夏欣：哦，是你啊，有什么事吗？", "玩家：星期日有空吗？我想邀请你去" + game.placeNames[game.selectedOption + 28], "夏欣：哦，好啊，那到时候见了。", "玩家：好的，到时候见。"};
                    lines = lines_c;
                    break;
                } else {
                    String[] lines_d = {"夏欣：喂，你好，我是夏欣。", "玩家：喂，我是玩家。", "夏欣：哦，是你啊，有什么事吗？", "玩家：星期日有空吗？我想邀请你去" + game.placeNames[game.selectedOption + 28], "夏欣：呃……不好意思，那天我有事情，去不了了。", "玩家：这样啊，没关系，那下次再约吧。"};
                    lines = lines_d;
                    break;

                }
            }
            // Same pattern again; an index other than 0 to 2 matches nothing and keeps the
            // previous lines.
            case 2: {
                if (success) {
                    String[] lines_e = {"于萱：喂，你好，我是于萱。", "玩家：喂，我是玩家。", "于萱：哦，是你啊，有什么事吗？", "玩家：星期日有空吗？我想邀请你去" + game.placeNames[game.selectedOption + 28], "于萱：哦，好啊，那到时候见了。", "玩家：好的，到时候见。"};
                    lines = lines_e;
                    break;
                } else {
                    String[] lines_f = {"于萱：喂，你好，我是于萱。", "玩家：喂，我是玩家。", "于萱：哦，是你啊，有什么事吗？", "玩家：星期日有空吗？我想邀请你去" + game.placeNames[game.selectedOption + 28], "于萱：呃……不好意思，那天我有事情，去不了了。", "玩家：这样啊，没关系，那下次再约吧。"};
                    lines = lines_f;
                    break;

                }
            }
        }
    }
}
