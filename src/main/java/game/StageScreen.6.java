/*
 * Draws scripted story scenes on a 176x220 screen, choosing the layout from the static stage
 * number on every call to drawScene. Each frame clears the screen, draws that stage's pictures or
 * sprites and the left and right speaker panels, then a dialogue box that slides in, with text
 * wrapped by wrapText and clipped to a two-line window, and last a corner UI frame before the
 * screen shake advances. Progress lives in fields that persist between frames: messageIndex,
 * deathTimer, textScroll, scrollOffset, bounceCounter and frame. Setting finished and nextMode
 * reports where the flow should go next. The scrolling-text stages read decodedText[0] before they
 * wrap anything, so decodedText must already hold a wrapped result when they are first drawn.
 */
package game;

import app.game.engine.GameCanvas;
import app.game.MapLevel;
import javax.microedition.lcdui.Graphics;

public class StageScreen {
   // 此变量标记对话是否已全部播放完毕
   public boolean finished;
   // 记录场景结束后要跳转到的下一个游戏流程段
   public int nextMode = -1;
   /**
    * Supplies uiSheet, whose frame 0 is drawn in the bottom-right corner at the end of every
    * drawScene.
    */
   GameScreen game;
   // 主角
   public Bubble hero = new Bubble((byte) 2);
   // 玩家精灵对象（场景 4/8 中使用）
   private Bubble player;
   public int viewWidth;
   public int screenHeight;
   public int scrollX; // 场景水平滚动坐标
   public int offsetY; // 场景垂直位移
   private MapLevel background; // 当前场景背景地图
   // 当前演出场景编号
   public static int stage;
   /**
    * Origin for drawBars; all four bars are placed relative to baseX and baseY, so moving these
    * shifts them together.
    */
   private int baseX;
   private int baseY;
   // Boss精灵动画对象
   Sprite3[] actors;
   // 演出计时器
   private int bounceCounter;
   // 背景元素类型列表
   private byte[] enemyKinds;
   // 背景元素 X 坐标数组
   private int[] enemyX;
   // 背景元素 Y 坐标数组
   private int[] enemyY;
   // 暂存动画帧数，用于逐帧播放
   private int frame;
   // 对话分页消息字符串数组
   public String[] messages;
   // 每条消息对应的说话角色
   public byte[] dialogueBytesA;
   // 对话方向
   public byte[] colorData;
   // 每条消息对应的角色显示参数
   public byte[] dialogueBytesC;
   // 当前显示的消息索引
   public int messageIndex;
   // 对话文字滚动偏移量
   public int textScroll;
   /**
    * Taken from decodedText[0] whenever a message is wrapped; two lines or fewer makes drawCursor
    * receive true.
    */
   public int lineCount;
   // 对话过渡动画开关
   public boolean scrolling;
   /**
    * Pixels moved so far in the current one-line scroll; it grows by 4 per frame while scrolling,
    * so a scroll takes five frames (4, 8, 12, 16, 20 ≥ 18) before it is folded into textScroll.
    */
   public int scrollOffset;
   /**
    * Copied from colorData for the current message: 0 updates the left speaker, 2 the right, 1
    * neither; it is also passed to drawBottomBar.
    */
   public byte messageType;
   // 屏幕抖动偏移量（像素）
   public int bestScore;
   // 屏幕抖动开关
   public boolean shaking;
   // 屏幕抖动计数
   public int musicIndex;
   // 左侧说话角色
   private byte lastKeyA;
   // 右侧说话角色
   private byte bottomMessage;
   // 左右两侧角色的显示参数
   private byte jumpKey;
   /**
    * Right-side display parameter, set from dialogueBytesC only in stages 4 and 8.
    */
   private byte bottomSpacing;
   /**
    * The dialogue box is drawn only while invulnerable or dead is true; stage 3 checks dead alone.
    */
   private boolean invulnerable;
   private boolean dead;
   // 消息框滑入位移
   private int deathTimer;
   // 主角再次起跳后置位，用于绘制标记
   public boolean hitFlag;
   // 消息分行结果，[0] 为行数
   private byte[] decodedText;

   // 工具：绘制四条白色竖线
   private void drawBars(Graphics graphics) {
      graphics.setColor(16777215);
      // Each bar starts at a fixed offset from the origin and extends downward by a fixed length
      // (25, 32, 13 and 23 pixels).
      graphics.drawLine(baseX + 3, baseY + 13, baseX + 3, baseY + 13 + 25);
      graphics.drawLine(baseX + 11, baseY - 4, baseX + 11, baseY - 4 + 32);
      graphics.drawLine(baseX + 19, baseY + 16, baseX + 19, baseY + 16 + 13);
      graphics.drawLine(baseX + 28, baseY + 15, baseX + 28, baseY + 15 + 23);
   }

   // 工具：带描边字体
   // 在指定位置绘制带描边的文本
   public static void drawOutlinedText(
      Graphics graphics, String text, int x, int y, int anchor, int textColor, int outlineColor
   ) {
      // Drawing the string four times, shifted one pixel left, right, up and down in the outline
      // colour, then once in place in the text colour, leaves a one-pixel border; the centre draw
      // must come last to cover the inner edges.
      graphics.setColor(outlineColor);
      graphics.drawString(text, x - 1, y, anchor);
      graphics.drawString(text, x + 1, y, anchor);
      graphics.drawString(text, x, y - 1, anchor);
      graphics.drawString(text, x, y + 1, anchor);
      graphics.setColor(textColor);
      graphics.drawString(text, x, y, anchor);
   }

   // 屏幕抖动：偏移在 -2 与 2 之间交替，持续 7 帧
   public void updateShake() {
      if (shaking) {
         // Even counts give -2 and odd counts give 2, so counts 0 to 6 yield -2, 2, -2, 2, -2, 2,
         // -2 before the counter reaches 7.
         bestScore = musicIndex % 2 == 0 ? -2 : 2;
         if (++musicIndex >= 7) {
            musicIndex = 0;
            // The counter is back at 0 for the next shake, but bestScore keeps the last value
            // written.
            shaking = false;
         }
      }
   }

   // 绘制剧情演出场景
   private void drawScene(Graphics graphics) {
      // 清屏为黑色
      graphics.setColor(0);
      // Clearing the full screen every frame means each stage redraws everything it shows.
      graphics.fillRect(0, 0, 176, 220);

      switch (stage) {
         case 0:
            int spritesHeight = 0;
            if (GameResources.overlayImageA != null) {
               // 绘制立绘（随屏幕抖动偏移）
               graphics.drawImage(
                  GameResources.overlayImageA, 176 / 2, 220 / 2 + bestScore, 2 | 1
               );
               spritesHeight = GameResources.overlayImageA.getHeight();
               // Clamping keeps (220 - spritesHeight) / 2 from going negative; an image 180 high
               // gives a 20-pixel margin, so the box starts at y=20 and the panels sit on y=200,
               // while no image gives 110 for both.
               if (spritesHeight > 220) {
                  spritesHeight = 220;
               }
            }

            // 根据 colorData 数组确定当前说话的一侧：0 左侧，2 右侧
            messageType = colorData[messageIndex];
            // Only sides 0 and 2 replace a remembered speaker, so a speaker stays on screen
            // through the other side's messages until replaced or set to -1.
            switch (messageType) {
               case 0:
                  lastKeyA = dialogueBytesA[messageIndex];
                  break;
               case 1:
                  break;
               case 2:
                  bottomMessage = dialogueBytesA[messageIndex];
                  break;
            }

            // 绘制左右两侧角色
            drawSlidingPanel(
               graphics,
               lastKeyA,
               messageIndex < 2 ? 1 : messageIndex >= 2 && messageIndex <= 4 ? 2 : 0,
               true,
               220 - (220 - spritesHeight) / 2 + bestScore
            );
            // The left panel above gets parameter 1 for messages 0–1, 2 for messages 2–4 and 0
            // afterwards; the right panel always gets 0 in this stage.
            drawSlidingPanel(
               graphics,
               bottomMessage,
               0,
               false,
               220 - (220 - spritesHeight) / 2 + bestScore
            );

            if (invulnerable || dead) {
               // deathTimer is 0 only on a message's first frame, so the wrap and the scroll reset
               // run once per message, not every frame.
               if (deathTimer == 0) {
                  decodedText = wrapText(messages[messageIndex], 176, 6);
                  lineCount = decodedText[0];
                  textScroll = 0;
                  // From message 5 on, the right speaker is set to -1.
                  if (messageIndex == 5) {
                     bottomMessage = -1;
                  }
               }

               drawBottomBar(graphics, (220 - spritesHeight) / 2 + bestScore, deathTimer, messageType);
               // The box opens 20 pixels per frame and is drawn at 0, 20, 40 and 60; on the fourth
               // frame 80 is clamped to 72 and text first appears, and every later frame stays at
               // 72.
               if ((deathTimer += 20) > 72) {
                  deathTimer = 72;
                  // 设置消息框以内的文字裁剪区域
                  graphics.setClip(
                     0,
                     (220 - spritesHeight) / 2 + 5 + bestScore,
                     176,
                     36
                  );
                  // Text starts 5 pixels below the box top, at x=1 with the TOP|LEFT anchor; the
                  // 36-pixel clip shows two 18-pixel lines, and subtracting scrollOffset moves
                  // them up smoothly during a scroll.
                  drawWrappedText(
                     graphics,
                     messages[messageIndex],
                     1,
                     (220 - spritesHeight) / 2 + 5 + textScroll + bestScore - scrollOffset,
                     20,
                     0
                  );
                  // 恢复到原始裁剪区域
                  graphics.setClip(0, 0, 176, 220);
                  // The cursor sits 46 pixels below the box top once the box is fully open (72 -
                  // 26).
                  drawCursor(graphics, 126, (220 - spritesHeight) / 2 + bestScore + deathTimer - 26, lineCount <= 2);
                  if (scrolling) {
                     scrollOffset += 4;
                     if (scrollOffset >= 18) {
                        // After the smooth shift, exactly one 18-pixel line is committed to
                        // textScroll, so the next wrapped line comes into the window.
                        textScroll -= 18;
                        scrollOffset = 0;
                        scrolling = false;
                     }
                  }
               }
            }
            break;
         case 1:
            // 背景：深色填充
            graphics.setColor(329244);
            graphics.fillRect(0, 0, 176, 220);
            graphics.setColor(5988272);
            // 背景元素：类型 2 画单个像素点，其余类型绘制图块
            for (int i = 0; i < enemyKinds.length; i++) {
               if (enemyKinds[i] == 2) {
                  graphics.fillRect(enemyX[i], enemyY[i] + bestScore, 1, 1);
               } else {
                  // Kind 0 and the other non-2 kinds pass different fixed region arguments to
                  // drawClipped.
                  GameCanvas.drawClipped(
                     GameResources.juSpriteB,
                     enemyX[i],
                     enemyY[i] + bestScore,
                     enemyKinds[i] == 0 ? 0 : 7,
                     0,
                     enemyKinds[i] == 0 ? 7 : 3,
                     enemyKinds[i] == 0 ? 8 : 3
                  );
               }
            }

            graphics.drawImage(GameResources.juSpriteC, 112, 6 + bestScore, 4 | 16);
            // Only residues 0, 3, 6 and 9 of frame modulo 12 change the position nudges and the
            // sprite frame; every other residue uses no nudge and sprite frame 0.
            int frameMod = frame % 12;
            // 前 20 帧绘制移动中的动画精灵
            if (frame < 20) {
               // The sprite moves 6 pixels left and 10 down per frame; at frame 3 it is at x = 93
               // - 18 + 1 = 76, y = 42 + 30 + 5 = 77 with sprite frame 5.
               GameCanvas.drawSprite(
                  GameResources.juSpriteD,
                  93 - frame * 6 - (frameMod == 0 ? 0 : frameMod == 3 ? -1 : frameMod == 6 ? 4 : frameMod == 9 ? 5 : 0),
                  42 + frame * 10 - (frameMod == 0 ? 0 : frameMod == 3 ? -5 : frameMod == 6 ? -6 : frameMod == 9 ? -1 : 0),
                  frameMod == 0 ? 0 : frameMod == 3 ? 5 : frameMod == 6 ? 3 : frameMod == 9 ? 6 : 0
               );
            }

            // 演出计时达到 15 后开始推进动画帧
            if (bounceCounter >= 15) {
               // bounceCounter starts this count, so the animation begins on the sixteenth drawn
               // frame of the stage.
               frame++;
            }

            // 绘制底部图像
            graphics.drawImage(GameResources.juSpriteA, 0, 220 + bestScore, 4 | 32);
            // frame passes 15 only once, so the shake is started a single time; the dialogue waits
            // until frame exceeds 20, after the sprite has stopped drawing at 20.
            if (frame == 15) {
               shaking = true;
            } else if (frame > 20) {
               // 动画结束后进入对话
               messageType = colorData[messageIndex];
               switch (messageType) {
                  case 0:
                     lastKeyA = dialogueBytesA[messageIndex];
                     break;
                  case 1:
                     break;
                  case 2:
                     bottomMessage = dialogueBytesA[messageIndex];
                     break;
               }

               // 绘制左右两侧角色
               drawSlidingPanel(graphics, lastKeyA, 0, true, 220 + bestScore);
               drawSlidingPanel(graphics, bottomMessage, 0, false, 220 + bestScore);

               if (invulnerable || dead) {
                  if (deathTimer == 0) {
                     decodedText = wrapText(messages[messageIndex], 176, 6);
                     lineCount = decodedText[0];
                     textScroll = 0;
                     // Message 1 starts a shake and removes the right speaker.
                     if (messageIndex == 1) {
                        shaking = true;
                        bottomMessage = -1;
                     }
                  }

                  // The box is drawn at the top of the screen, offset only by the shake.
                  drawBottomBar(graphics, bestScore, deathTimer, messageType);
                  if ((deathTimer += 20) > 72) {
                     deathTimer = 72;
                     // 设置消息框以内的文字裁剪区域
                     graphics.setClip(0, 5 + bestScore, 176, 36);
                     drawWrappedText(
                        graphics,
                        messages[messageIndex],
                        1,
                        5 + textScroll + bestScore - scrollOffset,
                        20,
                        0
                     );
                     // 恢复到原始裁剪区域
                     graphics.setClip(0, 0, 176, 220);
                     drawCursor(graphics, 126, bestScore + deathTimer - 26, lineCount <= 2);
                     if (scrolling) {
                        scrollOffset += 4;
                        if (scrollOffset >= 18) {
                           textScroll -= 18;
                           scrollOffset = 0;
                           scrolling = false;
                        }
                     }
                  }
               }
            }
            // 推进演出计时
            bounceCounter++;

            break;
         case 2:
         case 7:
         case 9:
         case 11:
         case 12:
         case 13:
            // 滚动字幕，按下 -2 或 56 键时加速滚动
            switch (GameCanvas.lastKey) {
               case -2:
               case 56:
                  textScroll--;
            }

            int textYOffset = 0;
            // 绘制上端立绘
            if (GameResources.overlayImageA != null) {
               graphics.drawImage(
                  GameResources.overlayImageA,
                  176 / 2,
                  textYOffset,
                  16 | 1
               );
               textYOffset += GameResources.overlayImageA.getHeight() + 10;
            } else {
               // With no image, the text block is centred vertically: 5 lines give (220 - 90) / 2
               // = 65.
               textYOffset = (220 - decodedText[0] * 18) / 2;
            }

            // The clip stops 22 pixels above the bottom of the screen, so scrolling text vanishes
            // above the corner UI frame.
            graphics.setClip(0, textYOffset, 176, 220 - textYOffset - 18 - 4);
            String text = "";
            switch (stage) {
               case 2:
                  text = GameResources.epilogueText[0];
                  break;
               case 7:
                  text = GameResources.dialogueTextsF[0];
                  break;
               case 9:
                  text = GameResources.dialogueTextsH[0];
                  break;
               case 11:
                  text = GameResources.dialogueTextsI[0];
                  break;
               case 12:
                  text = GameResources.dialogueTextsJ[0];
                  break;
               case 13:
                  text = GameResources.dialogueTextsK[0];
                  break;
            }

            // Text starts at y = 220 + textScroll, so it enters from below the screen and rises as
            // textScroll falls.
            drawWrappedText(graphics, text, 5, 220 + textScroll, 20, 7656448);
            graphics.setClip(0, 0, 176, 220);
            textScroll--;
            // The scene ends once the last line has passed the clip top: with 5 lines and
            // textYOffset 65, the bound is -(90 + 155) = -245, that is 310 pixels of scroll from
            // the start.
            if (textScroll < -(decodedText[0] * 18 + 220 - textYOffset)) {
               finished = true;
               // Stage 11 leads to mode 13; the other stages in this group lead to 14.
               nextMode = stage == 11 ? 13 : 14;
            }
            break;
         case 3:
            // 绘制场景
            drawBackground(graphics, stage);

            // 绘制角色
            hero.draw(graphics, scrollX, offsetY);
            // Only the first entry of actors is drawn here.
            actors[0].draw(graphics, scrollX, offsetY);

            // 绘制右侧角色
            drawSlidingPanel(graphics, (byte)2, bounceCounter == 100 ? 1 : 0, false, 220  + bestScore);
            // bounceCounter 0 shows the opening dialogue and 100 the closing one; in both cases
            // the break skips all movement.
            if (bounceCounter == 0 || bounceCounter == 100) {
               if (dead) {
                  if (deathTimer == 0) {
                     decodedText = wrapText(messages[messageIndex], 176, 6);
                     lineCount = decodedText[0];
                     textScroll = 0;
                  }

                  drawBottomBar(graphics, bestScore, deathTimer, messageType);
                  if ((deathTimer += 20) > 72) {
                     deathTimer = 72;
                     // 设置消息框以内的文字裁剪区域
                     graphics.setClip(0, 5 + bestScore, 176, 36);
                     drawWrappedText(
                        graphics,
                        messages[messageIndex],
                        1,
                        5 + textScroll + bestScore - scrollOffset,
                        20,
                        0
                     );
                     // 恢复到原始裁剪区域
                     graphics.setClip(0, 0, 176, 220);
                     drawCursor(graphics, 126, bestScore + deathTimer - 26, lineCount <= 2);
                     if (scrolling) {
                        scrollOffset += 4;
                        if (scrollOffset >= 18) {
                           textScroll -= 18;
                           scrollOffset = 0;
                           scrolling = false;
                        }
                     }
                  }
               }
               break;
            }

            // Counters outside 1..99 do no movement, so nothing moves until the counter has been
            // advanced past 0.
            if (bounceCounter < 1 || bounceCounter >= 100) {
               break;
            }

            // 演出开始时主角起跳
            if (bounceCounter == 1) {
               // The first jump gives 8 horizontal and -20 vertical speed.
               hero.speedX = 8;
               hero.speedY = -20;
               hero.setMode((byte) 2);
            }

            // A landing is detected once the hero is at or right of screen x 157 and his bottom
            // reaches y 125; he bounces again with slightly less lift (-18).
            if (hero.posX >= 157 + scrollX && hero.posY + hero.frameHeight >= 125 - offsetY) {
               // 主角到达指定位置后再次起跳
               hero.speedX = 8;
               hero.speedY = -18;
               hero.setMode((byte)2);
               // hitFlag is never cleared in this method, so once set the marker is drawn on every
               // later movement frame.
               hitFlag = true;
            }

            // moveSprite runs every movement frame after any speed change, so a new jump takes
            // effect in the same frame.
            moveSprite(hero);

            // 绘制标记
            if (hitFlag) {
               drawPointer(graphics, 157, 125);
            }

            // 主角移出屏幕右侧时结束演出
            bounceCounter++;
            // Once the hero's right side reaches 230 pixels, the counter jumps to 100, which shows
            // the closing dialogue with right-panel parameter 1.
            if (hero.posX >= 240 - hero.frameWidth - 10) {
               bounceCounter = 100;
            }
            break;
         case 4:
         case 8:
            // 绘制场景
            drawBackground(graphics, stage);

            // 绘制地图
            if (background != null) {
               // The map is skipped when no background has been loaded, but the player sprite is
               // still drawn.
               background.drawMap(scrollX, offsetY);
            }

            // 绘制玩家精灵
            player.draw(graphics, scrollX, offsetY);
            // In these stages dialogueBytesC also sets each side's display parameter along with
            // the speaker.
            messageType = colorData[messageIndex];
            switch (messageType) {
               case 0:
                  lastKeyA = dialogueBytesA[messageIndex];
                  jumpKey = dialogueBytesC[messageIndex];
                  break;
               case 1:
                  break;
               case 2:
                  bottomMessage = dialogueBytesA[messageIndex];
                  bottomSpacing = dialogueBytesC[messageIndex];
                  break;
            }

            // 绘制左右两侧角色
            drawSlidingPanel(graphics, lastKeyA, jumpKey, true, 220 + bestScore);
            drawSlidingPanel(
               graphics,
               bottomMessage,
               bottomSpacing,
               false,
               220 + bestScore
            );
            if (invulnerable || dead) {
               if (deathTimer == 0) {
                  decodedText = wrapText(messages[messageIndex], 176, 6);
                  lineCount = decodedText[0];
                  textScroll = 0;
                  // Only stage 4 removes speakers: message 3 removes the left one and message 5
                  // the right one.
                  if (stage == 4) {
                     if (messageIndex == 3) {
                        lastKeyA = -1;
                     } else if (messageIndex == 5) {
                        bottomMessage = -1;
                     }
                  }
               }

               drawBottomBar(graphics, bestScore, deathTimer, messageType);
               if ((deathTimer += 20) > 72) {
                  deathTimer = 72;
                  // 设置消息框以内的文字裁剪区域
                  graphics.setClip(0, 5 + bestScore, 176, 36);
                  drawWrappedText(
                     graphics,
                     messages[messageIndex],
                     1,
                     5 + textScroll + bestScore - scrollOffset,
                     20,
                     0
                  );
                  // 恢复到原始裁剪区域
                  graphics.setClip(0, 0, 176, 220);
                  drawCursor(graphics, 126, bestScore + deathTimer - 26, lineCount <= 2);

                  if (scrolling) {
                     scrollOffset += 4;
                     if (scrollOffset >= 18) {
                        textScroll -= 18;
                        scrollOffset = 0;
                        scrolling = false;
                     }
                  }
               }
            }
            break;
         case 6:
         case 14:
            // 两段滚动字幕，第一段结束后切换到第二段
            switch (GameCanvas.lastKey) {
               case -2:
               case 56:
                  textScroll--;
            }

            textYOffset = 0;
            if (GameResources.overlayImageA != null) {
               // Page 0 shows overlayImageA and page 1 overlayImageB, both centred at the top.
               graphics.drawImage(
                  messageIndex == 0
                     ? GameResources.overlayImageA
                     : GameResources.overlayImageB,
                  176 / 2,
                  textYOffset,
                  16 | 1
               );
               // The height always comes from overlayImageA, so both pages share one text top.
               textYOffset += GameResources.overlayImageA.getHeight() + 10;
            } else {
               textYOffset = (220 - decodedText[0] * 18) / 2;
            }

            graphics.setClip(
               0, textYOffset, 176, 220 - textYOffset - 18 - 4
            );
            drawWrappedText(
               graphics,
               stage == 6
                  ? GameResources.dialogueTextsE[messageIndex]
                  : GameResources.endingTexts[messageIndex],
               5,
               220 + textScroll,
               20,
               7656448
            );
            graphics.setClip(0, 0, 176, 220);
            textScroll--;
            // The frame ends here until the current page has scrolled past the clip top, using the
            // same bound as the single-page stages.
            if (textScroll >= -(decodedText[0] * 18 + 220 - textYOffset)) {
               break;
            }

            // After page 0, page 1 is wrapped at 166 pixels (the width less the 5-pixel margins)
            // and scrolls in again from the bottom.
            if (messageIndex == 0) {
               messageIndex++;
               decodedText = wrapText(
                  stage == 6
                     ? GameResources.dialogueTextsE[messageIndex]
                     : GameResources.endingTexts[messageIndex],
                  176 - 10,
                  6
               );
               textScroll = 0;
            } else if (
               messageIndex == 1 && textScroll < -(decodedText[0] * 18 + 220 - textYOffset)
            ) {

               finished = true;
               // Stage 6 leads to mode 13 and stage 14 to mode 15.
               nextMode = stage == 6 ? 13 : 15;
            }

            break;
      }

      // Resetting the clip here covers any stage that left a smaller clip, before the corner frame
      // is drawn.
      graphics.setClip(0, 0, 176, 220);
      // Anchor BOTTOM|RIGHT at (176, 220) places frame 0's bottom-right corner on the screen's
      // corner.
      graphics.drawImage(game.uiSheet.getFrame(0), 176, 220, 32 | 8);
      // The shake advances after drawing, so the offset written now is used on the next frame, and
      // the frame that starts a shake is still drawn with the old offset.
      updateShake();
   }
}
