package cz.syrifen.mod.net;

import cz.syrifen.mod.core.LoadoutCodec;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.VarInt;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * The relay's answer to a hello: the loadouts of players already present, at most
 * {@link RelayProtocol#MAX_SNAPSHOT_ENTRIES} per payload.
 *
 * <p>Each loadout rides as length-prefixed bytes, relayed as they came and opened by the receiver.
 */
public record SnapshotPayload(List<SnapshotPayload.Entry> entries) implements CustomPacketPayload {

	public static final Type<SnapshotPayload> TYPE =
		new Type<>(RelayProtocol.channel("snapshot"));

	public static final StreamCodec<ByteBuf, SnapshotPayload> CODEC =
		StreamCodec.of(
			(buf, payload) -> {
				// No count check here, because the constructor already caps entries at 32.
				VarInt.write(buf, payload.entries.size());
				for (Entry entry : payload.entries) {
					UUIDUtil.STREAM_CODEC.encode(buf, entry.player);
					LoadoutCodec.WIRE_BYTES.encode(buf, entry.loadout);
				}
			},
			buf -> {
				// Refused before the list is sized, so a forged count cannot drive an allocation.
				int count = Wire.readCount(buf, RelayProtocol.MAX_SNAPSHOT_ENTRIES);
				List<Entry> entries = new ArrayList<>(count);
				for (int i = 0; i < count; i++) {
					entries.add(new Entry(UUIDUtil.STREAM_CODEC.decode(buf), LoadoutCodec.WIRE_BYTES.decode(buf)));
				}
				// Trailing bytes that a newer version may add are skipped, not treated as an
				// error.
				Wire.skipRest(buf);
				return new SnapshotPayload(entries);
			});

	public SnapshotPayload {
		if (entries.size() > RelayProtocol.MAX_SNAPSHOT_ENTRIES) {
			throw new IllegalArgumentException("too many entries: " + entries.size());
		}
		// Immutable copy. List.copyOf also rejects null entries.
		entries = List.copyOf(entries);
	}

	@Override
	public Type<SnapshotPayload> type() {
		return TYPE;
	}

	/** A wearer and the bytes their loadout travels as; {@code null} becomes empty. */
	public record Entry(UUID player, byte[] loadout) {

		public Entry {
			// RemoteLoadouts reads empty bytes as "forget this player".
			loadout = loadout == null ? new byte[0] : loadout;
		}
	}
}
