/*
 * Provides the truck's fire-control screen, opened from a server Open message. The player first
 * picks a target on an optional external map screen, then sends single, salvo or cancel requests
 * as Act packets. Each packet carries a nonce that starts at the server's value and increases with
 * every send. The launch buttons stay disabled until a target is chosen. Starting a new pick or
 * closing the screen always sends a cancel first.
 */
package com.example.servemlrs.client;

import com.example.servemlrs.MlrsNet;

import java.lang.reflect.Proxy;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public final class MlrsScreen extends Screen {
    /**
     * The nonce is incremented after every send, so no two requests from this screen share a
     * value.
     */
    private final MlrsNet.Open state; private long nonce; private int targetX, targetZ; private boolean selected;
    private String message = "Выберите точку на карте"; private Button single, salvo;
    private MlrsScreen(MlrsNet.Open state) { super(Component.literal("РСЗО — грузовик")); this.state = state; nonce = state.nonce(); }
    public static void open(MlrsNet.Open state) { Minecraft.getInstance().setScreen(new MlrsScreen(state)); }
    @Override protected void init() {
        int x = width/2-110, y = height/2;
        addRenderableWidget(Button.builder(Component.literal("Выбрать точку на карте"), b -> pick()).bounds(x,y-28,220,20).build());
        single = addRenderableWidget(Button.builder(Component.literal("Одиночный пуск"), b -> send(0)).bounds(x,y,107,20).build());
        salvo = addRenderableWidget(Button.builder(Component.literal("Залп до 24"), b -> send(1)).bounds(x+113,y,107,20).build());
        addRenderableWidget(Button.builder(Component.literal("Отменить залп"), b -> send(2)).bounds(x,y+28,220,20).build());
        // init runs again on resize, so the enabled state is reapplied from selected, which
        // persists across it.
        single.active = salvo.active = selected;
    }
    // action: 0 single launch, 1 salvo, 2 cancel
    private void send(int action) {
        // A cancel can be sent without a target; single and salvo need one.
        if (action != 2 && !selected) return;
        PacketDistributor.sendToServer(new MlrsNet.Act(state.entity(), nonce++, action, targetX, targetZ));
        message = action == 2 ? "Отмена отправлена" : "Запрос отправлен. Решение принимает сервер.";
    }
    private void pick() {
        // Cancelling first stops any running salvo while the target is being changed.
        send(2);
        try {
            // The map screen is loaded by name, so this screen still opens when that mod is
            // absent; the catch below shows a message instead.
            Class<?> map = Class.forName("com.example.serveconomyvisual.TMapScreen");
            Class<?> cb = Class.forName("com.example.serveconomyvisual.TMapScreen$PickCb");
            // A dynamic proxy implements the callback interface. Only a "done" call is handled,
            // and it reads its first two arguments as the block x and z of the target.
            Object callback = Proxy.newProxyInstance(cb.getClassLoader(), new Class<?>[]{cb}, (p,m,a) -> {
                if (m.getName().equals("done")) { targetX=(Integer)a[0]; targetZ=(Integer)a[1]; selected=true; message="Цель выбрана. Выберите режим пуска."; single.active=salvo.active=true; }
                return null;
            });
            // The map opens centred on the truck's x and z, and this screen is passed so the map
            // can return to it.
            map.getMethod("openPickShot", Screen.class, int.class, int.class, double.class, cb)
                    .invoke(null, this, state.x(), state.z(), 624.0, callback);
        } catch (ReflectiveOperationException | RuntimeException e) { message="Карта недоступна — требуется совместимый ServerVisual."; }
    }
    @Override public void render(GuiGraphics g, int mx, int my, float partial) {
        super.render(g,mx,my,partial);
        g.drawCenteredString(font,title,width/2,height/2-74,0xFFFFFF);
        g.drawCenteredString(font,message,width/2,height/2-52,0xB9C9D9);
        g.drawCenteredString(font,"Игровая НАР • интервал 10 тиков • разброс до 16 блоков",width/2,height/2+64,0x97A7B7);
    }
    /**
     * Returning false keeps the game running behind the screen.
     */
    @Override public boolean isPauseScreen() { return false; }
    /**
     * Closing always sends a cancel, so a salvo does not continue after the screen is gone.
     */
    @Override public void onClose() { send(2); super.onClose(); }
}
