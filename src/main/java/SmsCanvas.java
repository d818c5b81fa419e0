/*
 * Asks the user to confirm a paid SMS and sends it on a worker thread, showing progress and the
 * result. sendState moves from 1 (prompt) to 4 (sending) when the left soft key is pressed. The
 * worker loop sends once per request and sets 2 (success) or 3 (failure). The right soft key then
 * leaves the screen or retries. smsType selects the effect of a successful send: type 1 restarts
 * the game with extra lives, type 2 needs totalCount sends before a permanent unlock is stored,
 * and type 3 unlocks the next level and stores that.
 */
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsCanvas extends Canvas implements Runnable {

    private SkyPatrol game = null;
    private short smsType = -1;
    /**
     * Volatile because the key handler writes it and the worker thread reads it.
     */
    private volatile short sendState = -1;
    /**
     * Type 2 counts successful sends here and finishes when sentCount reaches totalCount.
     */
    private byte sentCount = 0;
    private byte totalCount = 3;
    private boolean sendResult;
    volatile boolean running = false;
    /**
     * Number of lives passed to restartWithLives after a type 1 purchase, and also shown in the
     * prompt.
     */
    private int itemIndex = 3;
    /**
     * Keeps the worker loop from sending more than once per entry into state 4; keyPressed resets
     * it before each request.
     */
    boolean requested = false;

    /**
     * Each call starts a new worker thread that runs until a key handler clears running.
     */
    public final void startSending(short type, short state) {
        smsType = type;
        sendState = state;
        running = true;
        new Thread(this).start();
    }

    public SmsCanvas(SkyPatrol midlet) {
        game = midlet;
        setFullScreenMode(true);
    }

    /**
     * Polls continuously while running and acts only in state 4. Every branch leaves state 4 after
     * one pass, so later passes do nothing until the next request.
     */
    public final void run() {
        while (running) {
            switch (smsType) {
                case 1:
                    if (sendState == 4) {
                        if (requested == false) {
                            requested = true;
                            sendResult = sendSms("12345678", "GK 0000 HMZZ 玩荒漠征战购买飞机 S40 6");
                        }

                        if (sendResult) {
                            sendState = 2;
                        } else {
                            sendState = 3;
                        }

                        repaint();
                    }
                    break;
                case 2:
                    if (sendState == 4) {
                        if (requested == false) {
                            requested = true;
                            // The message includes the next part number over totalCount, so after
                            // one success it reads 2/3.
                            sendResult = sendSms("12345678", "GK 0000 HMZZ 购买荒漠征战游戏权限(" + (sentCount + 1) + "/" + totalCount + ") S40 6");
                        }

                        if (sendResult) {
                            // On failure sentCount is unchanged and the state returns to 1, so the
                            // user resends the same part.
                            sentCount++;
                            sendResult = false;
                        }

                        if (sentCount < totalCount) {
                            sendState = 1;
                        } else {
                            // Reached only after totalCount successes; the unlock is set on the
                            // game canvas and then stored.
                            sendState = 2;
                            game.gameCanvas.flag = true;
                            PurviewStore.saveGamePurview();
                        }

                        repaint();
                    }

                    break;

                case 3:
                    if (sendState == 4) {
                        if (requested == false) {
                            requested = true;
                            sendResult = sendSms("12345678", "GK 0000 HMZZ 购买荒漠征战第" + (game.gameCanvas.levelIndex + 1) + "关权限 S40 6");
                        }
                        if (sendResult) {
                            // 解锁下一张地图
                            game.gameCanvas.chapmer2[game.gameCanvas.levelIndex + 1] = true;
                            PurviewStore.saveLevelPurview(game.gameCanvas.chapmer2);
                            sendState = 2;
                        } else {
                            sendState = 3;
                        }

                        repaint();
                    }

                    break;
            }
        }
    }

    public final void keyPressed(int code) {
        int key = code;

        // -7: right soft key, -6: left soft key
        if (key == -7) {
            switch (smsType) {
                case 1:
                    switch (sendState) {
                        case 1:
                            running = false;
                            // 返回主菜单
                            game.returnToMenu();
                            break;
                        case 2:
                            running = false;
                            // 购买飞机后继续游戏
                            game.gameCanvas.restartWithLives(itemIndex);
                            game.showGame(true);
                            break;
                        case 3:
                            // 发送失败，重试
                            sendState = 1;
                            repaint();
                            break;
                    }
                    break;
                case 2:
                case 3:
                    switch (sendState) {
                        case 1:
                            running = false;
                            // 购买权限，返回
                            game.showGame(false);
                            break;
                        case 2:
                            running = false;
                            // After a type 2 or 3 success the game advances a level and resumes
                            // with the overlay dismissed.
                            game.gameCanvas.nextLevel();
                            // 权限后继续游戏
                            game.showGame(true);
                            break;
                        case 3:
                            sendState = 1;
                            repaint();
                            break;
                    }
                    break;
            }
        } else if (key == -6 && sendState == 1) {
            switch (smsType) {
                case 1:
                case 2:
                case 3:
                    // Clearing requested lets the worker send exactly one message for this press.
                    requested = false;
                    sendState = 4;
                    repaint();
                    break;
            }
        }
    }

    protected final void paint(Graphics g) {
        // The console image is loaded on demand into the menu canvas's field, so the menu and this
        // screen share one copy.
        if (game.menuCanvas.consoleImage == null) {
            try {
                game.menuCanvas.consoleImage = Image.createImage("/console.png");
            } catch (Exception e) {
            }
        }
        g.drawImage(game.menuCanvas.consoleImage, 0, 0, Graphics.LEFT | Graphics.TOP);

        switch (sendState) {
            case 1:
                switch (smsType) {
                    case 1:
                        //发送短信获得新飞机
                        game.textRenderer.drawText(g, "发送短信获得新飞机", 20, 30);
                        game.textRenderer.drawText(g, "资费：1元/条", 20, 68);
                        game.textRenderer.drawText(g, "获得新飞机" + itemIndex + "架", 20, 85);
                        game.textRenderer.drawText(g, "返回", 100, 100);
                        break;
                    case 2:
                        //发短信购买永久权限
                        game.textRenderer.drawText(g, "发短信购买永久权限", 20, 30);
                        // The fee is 1 times totalCount, which shows 3 with the default count.
                        game.textRenderer.drawText(g, "资费:" + (1 * totalCount) + "元," + "分3条短信发送 ", 20, 60);
                        if (sentCount > 0) {
                            game.textRenderer.drawText(g, "(" + sentCount + "条成功)", 20, 80);
                        }

                        // The back label is drawn only before any part has been sent.
                        if (sentCount == 0) {
                            game.textRenderer.drawText(g, "返回", 100, 100);
                        }
                        break;
                    case 3:
                        //发短信购买第X关权限
                        game.textRenderer.drawText(g, "发送短信购买第" + (game.gameCanvas.levelIndex + 1) + "关权限", 20, 30);
                        game.textRenderer.drawText(g, "资费：1元", 20, 68);
                        game.textRenderer.drawText(g, "返回", 100, 100);
                        break;
                }

                // The send label appears under every type's prompt.
                game.textRenderer.drawText(g, "发送", 20, 100);
                break;
            case 2:
                game.textRenderer.drawText(g, "发送短信成功", 20, 40);
                game.textRenderer.drawText(g, "返回游戏", 70, 100);
                break;
            case 3:
                game.textRenderer.drawText(g, "发送短信失败", 20, 40);
                game.textRenderer.drawText(g, "返回", 100, 100);
                break;
            case 4:
                game.textRenderer.drawText(g, "正在发送短信", 20, 40);
                break;
        }
    }

    /**
     * Returns true only if open, message creation and send all finish without throwing; any
     * Throwable gives false. The connection is closed in finally, and if close throws, the return
     * false there replaces an earlier true.
     */
    private static boolean sendSms(String tel, String msg) {

        MessageConnection mc = null;

        try {
            String url = "sms://" + tel;
            try {

                mc = (MessageConnection) Connector.open(url);
                TextMessage textmsg = (TextMessage) mc.newMessage(MessageConnection.TEXT_MESSAGE);
                textmsg.setAddress(url);
                textmsg.setPayloadText(msg);
                mc.send(textmsg);
                return true;
            } catch (Throwable t) {
            }
        } finally {
            try {
                if (mc != null) {
                    mc.close();
                }
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
}
