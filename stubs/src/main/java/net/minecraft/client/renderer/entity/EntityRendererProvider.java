// Stand-in for the game's interface: only what Syrifen+ calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.resources.model.EquipmentAssetManager;

/** Makes entity renderers. */
public interface EntityRendererProvider {

    /** What a renderer is built from. */
    class Context {

        private final EntityModelSet modelSet;
        private final EquipmentAssetManager equipmentAssets;

        public Context(EntityModelSet modelSet, EquipmentAssetManager equipmentAssets) {
            this.modelSet = modelSet;
            this.equipmentAssets = equipmentAssets;
        }

        public EntityModelSet getModelSet() {
            return modelSet;
        }

        public EquipmentAssetManager getEquipmentAssets() {
            return equipmentAssets;
        }
    }
}
