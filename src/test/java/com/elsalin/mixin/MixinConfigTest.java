package com.elsalin.mixin;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class MixinConfigTest {

    @Test
    void configListsTheThreeMixinsByClassesThatExist() throws Exception {
        JsonObject config = JsonParser.parseReader(new InputStreamReader(
                getClass().getClassLoader().getResourceAsStream("elsalin.mixins.json"))).getAsJsonObject();
        List<Class<?>> mixins = new ArrayList<>();
        for (JsonElement name : config.getAsJsonArray("client")) {
            mixins.add(Class.forName(config.get("package").getAsString() + "." + name.getAsString()));
        }
        assertEquals(List.of(MinecraftAccessor.class, ParticleResourcesAccessor.class, ParticleEngineMixin.class), mixins);
    }
}
