// Replacement of the serveflight mod: per-part pose changes of a vehicle model, by part name.
package com.example.serveflight.client.render.entity.renderer.utils;

import com.example.serveflight.entity.AircraftEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.LinkedHashMap;
import java.util.Map;

public class ModelPartRenderHandler<T extends AircraftEntity> {
    public interface Handler<T> { void apply(T entity, float partialTick, float age, PoseStack pose); }
    private final Map<String, Handler<T>> parts = new LinkedHashMap<>();
    public ModelPartRenderHandler<T> add(String part, Handler<T> handler) { parts.put(part, handler); return this; }
    public Map<String, Handler<T>> parts() { return parts; }
}
