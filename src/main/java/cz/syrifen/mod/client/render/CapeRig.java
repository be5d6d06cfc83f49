package cz.syrifen.mod.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerCapeModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.resources.model.EquipmentAssetManager;
import net.minecraft.client.resources.model.EquipmentClientInfo;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.equipment.Equippable;

/**
 * Positions cape cosmetics like the vanilla cape: the same
 * {@link PlayerCapeModel#setupAnim} path the vanilla model uses, with the
 * chestplate offset applied first.
 */
final class CapeRig {
	/* Offset applied when the chest item renders an armour layer over the body. */
	static final float ARMOUR_Y = -0.053125f;
	/**
	 * Both offsets are applied before the cape pose, in the pose space the caller passes in.
	 */
	static final float ARMOUR_Z = 0.06875f;

	private final PlayerCapeModel model;
	private final ModelPart cape;
	/** May be null; then no armour offset is applied. */
	private final EquipmentAssetManager equipment;

	CapeRig(EntityModelSet models, EquipmentAssetManager equipment) {
		// One model instance is reused for every player, and setupAnim overwrites its pose on each
		// apply.
		this.model = new PlayerCapeModel(models.bakeLayer(ModelLayers.PLAYER_CAPE));
		this.cape = model.body.getChild("cape");
		this.equipment = equipment;
	}

	/**
	 * Moves the pose stack to the cape's mount point and applies the cape pose from
	 * the render state. The caller owns the matrix: apply, draw its content, pop.
	 */
	void apply(PoseStack poseStack, AvatarRenderState state) {
		// Shift only when the chest item renders a humanoid armour layer.
		if (hasArmourLayer(state.chestEquipment)) {
			poseStack.translate(0.0f, ARMOUR_Y, ARMOUR_Z);
		}
		// The order root, then body, then cape follows the part hierarchy. Reordering puts the
		// mount point in the wrong place.
		model.setupAnim(state);
		model.root().translateAndRotate(poseStack);
		model.body.translateAndRotate(poseStack);
		cape.translateAndRotate(poseStack);
	}

	/** True when the worn chest item has a humanoid equipment layer over the base body. */
	private boolean hasArmourLayer(ItemStack chest) {
		// A null or empty chest item, or a missing equipment manager, means no offset.
		if (chest == null || chest.isEmpty() || equipment == null) return false;
		Equippable equippable = chest.get(DataComponents.EQUIPPABLE);
		if (equippable == null) return false;
		if (equippable.assetId().isEmpty()) return false;
		EquipmentClientInfo info = equipment.get(equippable.assetId().get());
		return info != null && !info.getLayers(EquipmentClientInfo.LayerType.HUMANOID).isEmpty();
	}
}
