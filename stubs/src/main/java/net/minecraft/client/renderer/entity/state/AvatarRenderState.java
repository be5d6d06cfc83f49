// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.client.renderer.entity.state;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.FabricRenderState;
import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/** What the avatar renderer draws one player from, filled once a frame. */
public class AvatarRenderState extends EntityRenderState implements FabricRenderState {

    private final Map<RenderStateDataKey<?>, Object> data = new HashMap<>();

    public EntityType<?> entityType;
    public PlayerSkin skin;
    public float ageInTicks;
    public float boundingBoxWidth;
    public float boundingBoxHeight;
    public float eyeHeight;
    public int lightCoords = 0x00F000F0;
    public float scale = 1;
    public float ageScale = 1;
    public Pose pose = Pose.STANDING;
    /** Body yaw, head yaw relative to the body, head pitch; degrees. */
    public float bodyRot;
    public float yRot;
    public float xRot;
    public boolean showHat = true;
    public boolean showJacket = true;
    public boolean showLeftPants = true;
    public boolean showRightPants = true;
    public boolean showLeftSleeve = true;
    public boolean showRightSleeve = true;
    public boolean showCape = true;
    public boolean showExtraEars;
    public float capeLean;
    public float capeFlap;
    public float capeLean2;
    public Component nameTag;
    public Vec3 nameTagAttachment;
    public Component scoreText;
    public boolean isDiscrete;
    public double distanceToCameraSq;
    public boolean isInvisible;
    public boolean isSpectator;
    public ItemStack headEquipment = ItemStack.EMPTY;
    public ItemStack chestEquipment = ItemStack.EMPTY;
    public float walkAnimationSpeed;
    public boolean isCrouching;
    public boolean isVisuallySwimming;
    public boolean isPassenger;
    public boolean isFallFlying;
    public boolean hasRedOverlay;

    /** The value under the key, null when none was set. */
    @SuppressWarnings("unchecked")
    public <T> T getData(RenderStateDataKey<T> key) {
        return (T) data.get(key);
    }

    /** Sets the value, null removes it. */
    public <T> void setData(RenderStateDataKey<T> key, T value) {
        if (value == null) {
            data.remove(key);
        } else {
            data.put(key, value);
        }
    }
}
