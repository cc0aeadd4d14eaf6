/*
 * Client-side controller for block breaking, block and item use, entity interaction and inventory
 * clicks; it changes the local world and player and sends a matching packet over the connection
 * for each action. Block breaking is spread over repeated onBlockHit calls: the first hit on a new
 * target goes to updateBreaking, which records the position, held item and zero progress, and
 * later hits on the same target add the block's relative hardness until progress reaches 1 and
 * attemptBreak removes the block. cooldownTicks, breakingPos, breakProgress, damageTicks,
 * isBreaking and heldItem carry that state between calls. Most actions call syncSlot first, so the
 * server knows the selected hotbar slot before the action packet arrives.
 */
package flashy;

public class InteractionManager {

    // ticks to wait before the next block hit is processed
    public int cooldownTicks;

    /**
     * Source of the local player and world that every action reads and changes.
     */
    private final GameClient2 session;

    /**
     * Carries every outgoing packet; tick also drives packet processing through it.
     */
    private final NetHandler connection;

    public GameMode mode = GameMode.SURVIVAL;

    /**
     * Starts at (-1, -1, -1) so no real target equals it until updateBreaking records one;
     * attemptBreak later sets only y back to -1.
     */
    private Vector32 breakingPos = new Vector32(-1, -1, -1);

    /**
     * Accumulated relative hardness of the current target; the block breaks once it reaches 1.0,
     * and (int)(progress * 10) - 1 gives the overlay stage sent to the world.
     */
    private float breakProgress;

    /**
     * Counts hits on the current target so the dig sound plays on every fourth hit.
     */
    private float damageTicks;

    public boolean isBreaking;

    /**
     * Last slot index sent to the server; it starts at 0, so no packet is sent until the selected
     * slot first differs from 0.
     */
    private int lastSlot;

    // item held when breaking of the current block started
    private ItemStack2 heldItem;

    public InteractionManager(GameClient2 session, NetHandler connection) {
        this.session = session;
        this.connection = connection;
    }

    public void setMode(GameMode mode2) {
        // Applies the new mode's capabilities to the session player right away, so flags such as
        // flying follow the mode change.
        this.mode = mode2;
        this.mode.configureCapabilities(this.session.player.capabilities);
    }

    public GameMode getMode() {
        return this.mode;
    }

    /**
     * Sends a held-slot packet only when the selected slot changed since the last send, so calling
     * this before every action costs at most one packet.
     */
    public void syncSlot() {
        final int current = this.session.player.inventory.currentItem;
        if (current == this.lastSlot) {
            return;
        }
        this.lastSlot = current;
        this.connection.sendPacket(new PacketHeldSlot(this.lastSlot));
    }

    /**
     * Sends a place packet for the held item, then runs the item's right-click locally; returns
     * false when the item returned the same stack with an unchanged count, meaning nothing
     * happened. A different or shrunk stack is written back into the selected slot, and a stack
     * left at count 0 empties the slot.
     */
    public boolean useHeldItem(final Player2 player, final World world, final ItemStack2 itemStack) {
        if (this.mode == GameMode.SPECTATOR) {
            return false;
        }
        this.syncSlot();
        this.connection.sendPacket(new PacketPlaceBlock(player.inventory.getCurrentItem()));
        final int size = itemStack.count;
        final ItemStack2 result = itemStack.useItemRightClick(world, player);
        if (result == itemStack && (result == null || result.count == size)) {
            return false;
        }
        player.inventory.mainInventory[player.inventory.currentItem] = result;
        if (result.count == 0) {
            player.inventory.mainInventory[player.inventory.currentItem] = null;
        }
        return true;
    }

    public BreakAction createActionHandler(final World world, final ActionContext actionContext) {
        return new BreakAction(this.session, world, this.connection, actionContext);
    }

    /**
     * Removes the block locally. Adventure-type modes refuse for spectators, and a player without
     * edit permission must hold an item that canDestroy the block; creative players holding a Gear
     * refuse, as does a block of the STATE_17 material. The result is whether setBlockToAir
     * removed the block, whatever happens to the held item afterwards.
     */
    public boolean attemptBreak(final Vector32 pos, final Direction2 side) {
        if (this.mode.isAdventure()) {
            if (this.mode == GameMode.SPECTATOR) {
                return false;
            }
            if (!this.session.player.isAllowEdit()) {
                final Block target = this.session.world.getBlockState(pos).getType();
                final ItemStack2 current = this.session.player.getCurrentEquippedItem();
                if (current == null) {
                    return false;
                }
                if (!current.canDestroy(target)) {
                    return false;
                }
            }
        }
        if (this.mode.isCreative() && this.session.player.getHeldItem() != null && this.session.player.getHeldItem().getItem() instanceof Gear) {
            return false;
        }
        final World world = this.session.world;
        final BindingState state = world.getBlockState(pos);
        final Block block = state.getType();
        if (block.getMaterial() == BlockState2.STATE_17) {
            return false;
        }
        // The event is played with the state read before removal, so its state id still describes
        // the block that is being broken.
        world.playAuxEvent(2001, pos, Block.getStateId(state));
        final boolean removed = world.setBlockToAir(pos);
        if (removed) {
            block.onBlockDestroyedByPlayer(world, pos, state);
        }
        // Changing y keeps isSameTarget from matching this position again, so the next hit there
        // starts a fresh break through updateBreaking.
        this.breakingPos = new Vector32(this.breakingPos.getX(), -1, this.breakingPos.getZ());
        // Outside creative the held item takes the break (for example losing durability), and a
        // stack brought to count 0 is removed from the player's hand.
        if (!this.mode.isCreative()) {
            final ItemStack2 current = this.session.player.getCurrentEquippedItem();
            if (current == null) {
                return removed;
            }
            current.onBlockDestroyed(world, block, pos, this.session.player);
            if (current.count != 0) {
                return removed;
            }
            this.session.player.destroyCurrentEquippedItem();
            return removed;
        }
        return removed;
    }

    // true if the position is the one being broken and the held item has not changed
    private boolean isSameTarget(final Vector32 breakingPos) {
        final ItemStack2 held = this.session.player.getHeldItem();
        boolean sameItem = this.heldItem == null && held == null;
        if (this.heldItem != null && held != null) {
            sameItem = held.getItem() == this.heldItem.getItem()
                    && ItemStack2.areTagsEqual(held, this.heldItem)
                    && (held.isDamageable() || held.getMetadata() == this.heldItem.getMetadata());
        }
        return breakingPos.equals(this.breakingPos) && sameItem;
    }

    /**
     * Begins breaking a new target. With validation on, creative mode breaks at once and sets a
     * five-tick cooldown, a target already being broken with the same item returns true without
     * new packets, and a block whose relative hardness is at least 1.0 breaks on this first hit
     * without recording any state.
     */
    public boolean updateBreaking(final Vector32 breakingPos, final Direction2 side) {
        // the permission, border and hardness checks only run while this holds
        final boolean validate = Flags.isValidationEnabled();
        boolean flag = this.mode.isAdventure();
        if (validate) {
            if (flag) {
                if (this.mode == GameMode.SPECTATOR) {
                    return false;
                }
                if (!this.session.player.isAllowEdit()) {
                    final Block block = this.session.world.getBlockState(breakingPos).getType();
                    final ItemStack2 current = this.session.player.getCurrentEquippedItem();
                    if (current == null) {
                        return false;
                    }
                    if (!current.canDestroy(block)) {
                        return false;
                    }
                }
            }
            if (!this.session.world.getWorldBorder().containsTile(breakingPos)) {
                return false;
            }
        }
        flag = this.mode.isCreative();
        if (validate) {
            if (flag) {
                this.connection.sendPacket(new PacketPlayerDigging(DiggingAction.START_DESTROY_BLOCK, breakingPos, side));
                handleBreakStep(this.session, this, breakingPos, side);
                this.cooldownTicks = 5;
                return true;
            }
            if (this.isBreaking && this.isSameTarget(breakingPos)) {
                return true;
            }
            flag = this.isBreaking;
        }
        // An unfinished break elsewhere is aborted on the server before the new start packet, so
        // the server never tracks two targets.
        if (flag) {
            this.connection.sendPacket(new PacketPlayerDigging(DiggingAction.ABORT_DESTROY_BLOCK, this.breakingPos, side));
        }
        this.connection.sendPacket(new PacketPlayerDigging(DiggingAction.START_DESTROY_BLOCK, breakingPos, side));
        final Block block = this.session.world.getBlockState(breakingPos).getType();
        final boolean notAir = block.getMaterial() != BlockState2.STATE_17;
        if (validate) {
            // onBlockBreakStart fires only while no progress has built up, that is on the first
            // hit of a fresh break.
            if (notAir && this.breakProgress == 0.0f) {
                block.onBlockBreakStart(this.session.world, breakingPos, this.session.player);
            }
            if (notAir && block.getPlayerRelativeBlockHardness(this.session.player, this.session.player.worldObj, breakingPos) >= 1.0f) {
                this.attemptBreak(breakingPos, side);
                return true;
            }
        }
        // Records the target and the held item so isSameTarget can tell later hits on it apart,
        // and restarts progress at zero.
        this.isBreaking = true;
        this.breakingPos = breakingPos;
        this.heldItem = this.session.player.getHeldItem();
        this.breakProgress = 0.0f;
        this.damageTicks = 0.0f;
        // With progress 0 the stage is (int)(0 * 10) - 1 = -1, which clears any overlay on the new
        // target.
        this.session.world.sendBlockBreakProgress(this.session.player.getEntityId(), this.breakingPos, (int)(this.breakProgress * 10.0f) - 1);
        return true;
    }

    /**
     * Does nothing when no break is running; otherwise aborts it on the server, clears the flag
     * and progress, and sends stage -1 to remove the crack overlay.
     */
    public void cancelBreaking() {
        if (!this.isBreaking) {
            return;
        }
        // Direction2 is fixed to DOWN for the abort, whatever side was hit.
        this.connection.sendPacket(new PacketPlayerDigging(DiggingAction.ABORT_DESTROY_BLOCK, this.breakingPos, Direction2.DOWN));
        this.isBreaking = false;
        this.breakProgress = 0.0f;
        this.session.world.sendBlockBreakProgress(this.session.player.getEntityId(), this.breakingPos, -1);
    }

    public void placeHeldItem(final Vector32 blockPos2, final Direction2 side, final Vec32 vec3) {
        this.placeBlock((BreakAction) this.session.player, (Raycast) this.session.world, this.session.player.getCurrentEquippedItem(), blockPos2, side, vec3);
    }

    /**
     * Tries to put out fire on the hit face first; the block itself is broken only when no fire
     * was extinguished. The creative paths of updateBreaking and onBlockHit use this step.
     */
    public static void handleBreakStep(final GameClient2 gameClient, final InteractionManager interactionManager, final Vector32 blockPos2, final Direction2 side) {
        if (!gameClient.world.extinguishFire(gameClient.player, blockPos2, side)) {
            interactionManager.attemptBreak(blockPos2, side);
        }
    }

    public boolean hasCreativeAbilities() {
        return this.isBreaking;
    }

    /**
     * The hit point is turned into offsets inside the block: a hit at x 10.75 on block x 10 gives
     * 0.75. Outside the world border nothing is sent. Unless the player sneaks with an item in
     * hand, the block's own activation is tried first, and a successful activation returns true
     * without using the item.
     */
    public boolean interactBlock(final BreakAction breakAction, final Raycast raycast, final ItemStack2 itemStack, final Vector32 blockPos2, final Direction2 side, final Vec32 vec3) {
        this.syncSlot();
        final float n = (float)(vec3.x - blockPos2.getX());
        final float n2 = (float)(vec3.y - blockPos2.getY());
        final float n3 = (float)(vec3.z - blockPos2.getZ());
        boolean b = false;
        if (!this.session.world.getWorldBorder().containsTile(blockPos2)) {
            return false;
        }
        if (this.mode != GameMode.SPECTATOR) {
            final BindingState state = raycast.getBlockState(blockPos2);
            if ((!breakAction.isSneaking() || breakAction.getHeldItem() == null)
                    && state.getType().onBlockActivated(raycast, blockPos2, state, breakAction, side, n, n2, n3)) {
                b = true;
            }
            if (!b && itemStack != null && itemStack.getItem() instanceof AbstractCache2) {
                final AbstractCache2 abstractRule = (AbstractCache2)itemStack.getItem();
                // A held placeable item that cannot go on this side stops here, before any packet
                // is sent.
                if (!abstractRule.canPlaceBlockOnSide(raycast, blockPos2, side, breakAction, itemStack)) {
                    return false;
                }
            }
        }
        this.connection.sendPacket(new PacketPlaceBlock(blockPos2, side.getIndex(), breakAction.inventory.getCurrentItem(), n, n2, n3));
        if (b || this.mode == GameMode.SPECTATOR) {
            return true;
        }
        if (itemStack == null) {
            return false;
        }
        // In creative mode the item's metadata and count are saved and put back after use, so
        // placing from a stack of 64 leaves 64.
        if (this.mode.isCreative()) {
            final int meta = itemStack.getMetadata();
            final int size = itemStack.count;
            final boolean result = itemStack.useOnBlock(breakAction, raycast, blockPos2, side, n, n2, n3);
            itemStack.setMetadata(meta);
            itemStack.count = size;
            return result;
        }
        return itemStack.useOnBlock(breakAction, raycast, blockPos2, side, n, n2, n3);
    }

    /**
     * Follows the same steps and results as interactBlock: border check, block activation unless
     * sneaking with an item, placement check, packet, then item use with metadata and count
     * restored in creative mode.
     */
    public boolean placeBlock(final BreakAction breakAction, final Raycast raycast, final ItemStack2 itemStack, final Vector32 blockPos2, final Direction2 side, final Vec32 vec3) {
        this.syncSlot();
        final float n = (float)(vec3.x - blockPos2.getX());
        final float n2 = (float)(vec3.y - blockPos2.getY());
        final float n3 = (float)(vec3.z - blockPos2.getZ());
        boolean b = false;
        if (!this.session.world.getWorldBorder().containsTile(blockPos2)) {
            return false;
        }
        if (this.mode != GameMode.SPECTATOR) {
            final BindingState state = raycast.getBlockState(blockPos2);
            if ((!breakAction.isSneaking() || breakAction.getHeldItem() == null)
                    && state.getType().onBlockActivated(raycast, blockPos2, state, breakAction, side, n, n2, n3)) {
                b = true;
            }
            if (!b && itemStack != null && itemStack.getItem() instanceof AbstractCache2 && !((AbstractCache2)itemStack.getItem()).canPlaceBlockOnSide(raycast, blockPos2, side, breakAction, itemStack)) {
                return false;
            }
        }
        this.connection.sendPacket(new PacketPlaceBlock(blockPos2, side.getIndex(), breakAction.inventory.getCurrentItem(), n, n2, n3));
        if (!b && this.mode != GameMode.SPECTATOR) {
            if (itemStack == null) {
                return false;
            }
            if (this.mode.isCreative()) {
                final int meta = itemStack.getMetadata();
                final int size = itemStack.count;
                final boolean result = itemStack.useOnBlock(breakAction, raycast, blockPos2, side, n, n2, n3);
                itemStack.setMetadata(meta);
                itemStack.count = size;
                return result;
            }
            return itemStack.useOnBlock(breakAction, raycast, blockPos2, side, n, n2, n3);
        }
        else {
            return true;
        }
    }

    /**
     * Passes a new vector built from the same coordinates, so interactBlock works on its own copy
     * of the hit point.
     */
    public void interactAtHit(final BreakAction breakAction, final Raycast raycast, final ItemStack2 itemStack, final Vector32 blockPos2, final Direction2 side, final Vec32 hitVector) {
        this.interactBlock(breakAction, raycast, itemStack, blockPos2, side, new Vec32(hitVector.x, hitVector.y, hitVector.z));
    }

    /**
     * Sends the stack for slot n only in creative mode; in any other mode this does nothing.
     */
    public void sendItemSlot(final ItemStack2 itemStack, final int n) {
        if (!this.mode.isCreative()) {
            return;
        }
        this.connection.sendPacket(new TargetMessage(n, itemStack));
    }

    public void resetRotation(final Player2 player) {
        player.rotationYaw = -180.0f;
    }

    public void sendSlotClick(final int n, final int n2) {
        this.connection.sendPacket(new PointMessage(n, n2));
    }

    /**
     * The transaction id is taken from the container before the click is applied locally, and the
     * stack the container returns is both sent with the packet and returned to the caller.
     */
    public ItemStack2 windowClick(final int windowId, final int slotId, final int mouseButton, final int clickType, final Player2 player) {
        final short transactionId = player.openContainer.nextGeneration(player.inventory);
        final ItemStack2 stack = player.openContainer.allocate(slotId, mouseButton, clickType, player);
        this.connection.sendPacket(new RectMessage(windowId, slotId, mouseButton, clickType, stack, transactionId));
        return stack;
    }

    /**
     * Reapplies the current mode's capabilities to the given player, the same step setMode
     * performs for the session player.
     */
    public void updateMode(final Player2 player) {
        this.mode.configureCapabilities(player.capabilities);
    }

    /**
     * Sends the stack with slot -1, only in creative mode and only for a non-null stack.
     */
    public void sendHeldItem(final ItemStack2 itemStack) {
        if (!this.mode.isCreative() || itemStack == null) {
            return;
        }
        this.connection.sendPacket(new TargetMessage(-1, itemStack));
    }

    /**
     * The packet carries InteractAction.ATTACK and is sent even in spectator mode; only
     * non-spectators then run attackTargetEntity locally.
     */
    public void interactEntity(final Player2 player, final Entity entity) {
        this.syncSlot();
        this.connection.sendPacket(new PacketInteract(entity, InteractAction.ATTACK));
        if (this.mode == GameMode.SPECTATOR) {
            return;
        }
        player.attackTargetEntity(entity);
    }

    /**
     * Sends InteractAction.INTERACT, then returns whether the local interactWith succeeded;
     * spectators always get false.
     */
    public boolean attackEntity(final Player2 player, final Entity entity) {
        this.syncSlot();
        this.connection.sendPacket(new PacketInteract(entity, InteractAction.INTERACT));
        if (this.mode == GameMode.SPECTATOR) {
            return false;
        }
        if (!player.interactWith(entity)) {
            return false;
        }
        return true;
    }

    public boolean attackEntityAt(final Player2 player, final Entity entity, final HitResult hitResult) {
        this.syncSlot();
        // The hit point is sent relative to the entity's position: a hit at (5.5, 65, 3) on an
        // entity at (5, 64, 3) gives (0.5, 1, 0).
        final Vec32 vec3 = new Vec32(hitResult.hitVec.x - entity.posX, hitResult.hitVec.y - entity.posY, hitResult.hitVec.z - entity.posZ);
        this.connection.sendPacket(new PacketInteract(entity, vec3));
        if (this.mode == GameMode.SPECTATOR) {
            return false;
        }
        if (!entity.interactAt(player, vec3)) {
            return false;
        }
        return true;
    }

    public void releaseUsingItem(final Player2 player) {
        this.syncSlot();
        // No block is involved, so the packet carries Vector32.ZERO and Direction2.DOWN as fixed
        // values.
        this.connection.sendPacket(new PacketPlayerDigging(DiggingAction.RELEASE_USE_ITEM, Vector32.ZERO, Direction2.DOWN));
        player.stopUsingItem();
    }

    /**
     * After syncing the slot, an open channel has its received packets processed; otherwise the
     * connection is checked for disconnection instead.
     */
    public void tick() {
        this.syncSlot();
        if (this.connection.getConnection().isChannelOpen()) {
            this.connection.getConnection().processReceivedPackets();
            return;
        }
        this.connection.getConnection().checkDisconnected();
    }

    public boolean isSpectator() {
        if (this.mode == GameMode.SPECTATOR) {
            return true;
        }
        return false;
    }

    public boolean isSpectatorMode() {
        if (this.mode == GameMode.SPECTATOR) {
            return true;
        }
        return false;
    }

    public boolean isSurvival() {
        return this.mode.isCreative();
    }

    public boolean isSurvivalAllowed() {
        return this.mode.isCreative();
    }

    public boolean isCreative() {
        return this.mode.isSurvivalOrAdventure();
    }

    public boolean isRidingVehicle() {
        if (this.session.player.isRiding() && this.session.player.ridingEntity instanceof Vehicle) {
            return true;
        }
        return false;
    }

    public boolean isBreakingNow() {
        return this.mode.isSurvivalOrAdventure();
    }

    public boolean canMineBlocks() {
        if (this.mode.isCreative()) {
            return false;
        }
        return true;
    }

    /**
     * Returns 5.0 blocks in creative mode and 4.5 in every other mode.
     */
    public float getReachDistance() {
        if (this.mode.isCreative()) {
            return 5.0f;
        }
        return 4.5f;
    }

    /**
     * Called for each hit on a block. While the cooldown lasts, a hit only counts down and returns
     * true, so five hits are skipped after a break. Creative hits inside the border break at once
     * and restart the cooldown. A different target or held item goes to updateBreaking.
     */
    public boolean onBlockHit(final Vector32 blockPos2, final Direction2 side) {
        this.syncSlot();
        if (this.cooldownTicks > 0) {
            this.cooldownTicks -= 1;
            return true;
        }
        if (this.mode.isCreative() && this.session.world.getWorldBorder().containsTile(blockPos2)) {
            this.cooldownTicks = 5;
            this.connection.sendPacket(new PacketPlayerDigging(DiggingAction.START_DESTROY_BLOCK, blockPos2, side));
            handleBreakStep(this.session, this, blockPos2, side);
            return true;
        }
        if (this.isSameTarget(blockPos2)) {
            final Block block = this.session.world.getBlockState(blockPos2).getType();
            // A target that became STATE_17 material while being broken ends the break and reports
            // no hit.
            if (block.getMaterial() == BlockState2.STATE_17) {
                this.isBreaking = false;
                return false;
            }
            // Progress grows by the block's relative hardness per hit: at 0.25 a hit, the fourth
            // hit reaches 1.0 and breaks the block.
            this.breakProgress += block.getPlayerRelativeBlockHardness(this.session.player, this.session.player.worldObj, blockPos2);
            // damageTicks is 0, 4, 8 and so on when the sound plays, so it sounds on the first hit
            // and every fourth after. Volume is (volume + 1) / 8 and pitch is halved; a volume of
            // 1.0 plays at 0.25. The sound is placed at the block's centre.
            if (this.damageTicks % 4.0f == 0.0f) {
                this.session.getEffectManager().play(new ComponentFactory(new ResourceLocation(block.sound.getStepSoundName()), (block.sound.getVolume() + 1.0f) / 8.0f, block.sound.getPitch() * 0.5f, blockPos2.getX() + 0.5f, blockPos2.getY() + 0.5f, blockPos2.getZ() + 0.5f));
            }
            this.damageTicks += 1.0f;
            // On completion the server gets a stop packet before the local removal, and progress
            // and hit counts reset so the stage sent below is -1.
            if (this.breakProgress >= 1.0f) {
                this.isBreaking = false;
                this.connection.sendPacket(new PacketPlayerDigging(DiggingAction.STOP_DESTROY_BLOCK, blockPos2, side));
                this.attemptBreak(blockPos2, side);
                this.breakProgress = 0.0f;
                this.damageTicks = 0.0f;
                this.cooldownTicks = 5;
            }
            this.session.world.sendBlockBreakProgress(this.session.player.getEntityId(), this.breakingPos, (int)(this.breakProgress * 10.0f) - 1);
            return true;
        }
        return this.updateBreaking(blockPos2, side);
    }
}
