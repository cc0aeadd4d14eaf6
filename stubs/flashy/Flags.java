// Stand-in for the obfuscator's flow flags: each static flag answers false in a normal run, or its negation where the name states the normal path.
package flashy;

/**
 * The obfuscator's flow flags (see FlowState).
 */
public final class Flags {

	private Flags() {
	}

	// ---- the flow flags the obfuscator threads through the code: the flag is false in every normal
	// run; a name that states the normal path answers true, a name of the other path answers false ----

	private static boolean flag;

	public static boolean active() {
		return flag;
	}

	public static boolean ak() {
		return !flag;
	}

	public static boolean al() {
		return flag;
	}

	public static boolean altFlowFlag() {
		return flag;
	}

	public static boolean alternate() {
		return flag;
	}

	public static boolean alternateFlag() {
		return flag;
	}

	public static boolean alternateGlowMode() {
		return flag;
	}

	public static boolean alternatePortalMode() {
		return flag;
	}

	public static boolean branchFlag() {
		return !flag;
	}

	public static boolean bypass() {
		return flag;
	}

	public static boolean canInteract() {
		return !flag;
	}

	public static boolean cellGuard() {
		return !flag;
	}

	public static boolean check() {
		return flag;
	}

	public static boolean checkFirst() {
		return !flag;
	}

	public static boolean checkFlag() {
		return !flag;
	}

	public static boolean checkFlagA() {
		return !flag;
	}

	public static boolean checkFlagB() {
		return flag;
	}

	public static boolean checkFlow() {
		return !flag;
	}

	public static boolean checkIdleState() {
		return !flag;
	}

	public static boolean checkLit() {
		return !flag;
	}

	public static boolean checkState() {
		return flag;
	}

	public static boolean checksEnabled() {
		return !flag;
	}

	public static boolean checksSkipped() {
		return flag;
	}

	public static boolean clientFlag() {
		return flag;
	}

	public static boolean compactFingerprint() {
		return flag;
	}

	public static boolean controlFlag() {
		return !flag;
	}

	public static boolean debugFlag() {
		return flag;
	}

	public static boolean drawArrowSides() {
		return !flag;
	}

	public static boolean drawFlag() {
		return !flag;
	}

	public static boolean enabled() {
		return !flag;
	}

	public static boolean fastPath() {
		return flag;
	}

	public static boolean filterFlag() {
		return !flag;
	}

	public static boolean fixBrokenLighting() {
		return !flag;
	}

	public static boolean flag() {
		return flag;
	}

	public static boolean flagA() {
		return !flag;
	}

	public static boolean flagB() {
		return flag;
	}

	public static boolean flagOne() {
		return !flag;
	}

	public static boolean flagSet() {
		return !flag;
	}

	public static boolean flagTwo() {
		return flag;
	}

	public static boolean flowBypassed() {
		return flag;
	}

	public static boolean flowEnabled() {
		return !flag;
	}

	public static boolean flowFlag() {
		return !flag;
	}

	public static boolean flowSwitch() {
		return !flag;
	}

	public static boolean flowToggle() {
		return !flag;
	}

	public static boolean forceResolve() {
		return !flag;
	}

	public static boolean fullChecks() {
		return !flag;
	}

	public static boolean getActiveWorld() {
		return !flag;
	}

	public static boolean getFlag() {
		return !flag;
	}

	public static boolean getFlagA() {
		return flag;
	}

	public static boolean getFlagB() {
		return flag;
	}

	public static boolean getFlowFlag() {
		return !flag;
	}

	public static boolean globalFlag() {
		return flag;
	}

	public static boolean isActive() {
		return !flag;
	}

	public static boolean isActiveFlag() {
		return !flag;
	}

	public static boolean isAltFlag() {
		return flag;
	}

	public static boolean isAltFlow() {
		return flag;
	}

	public static boolean isAltMode() {
		return flag;
	}

	public static boolean isAlternate() {
		return !flag;
	}

	public static boolean isAlternateFlow() {
		return flag;
	}

	public static boolean isAnimationEnabled() {
		return !flag;
	}

	public static boolean isAssertionsOff() {
		return flag;
	}

	public static boolean isAvailable() {
		return !flag;
	}

	public static boolean isBypassed() {
		return flag;
	}

	public static boolean isCheckEnabled() {
		return !flag;
	}

	public static boolean isChecked() {
		return flag;
	}

	public static boolean isChecksEnabled() {
		return !flag;
	}

	public static boolean isClear() {
		return !flag;
	}

	public static boolean isClient() {
		return !flag;
	}

	public static boolean isClientMode() {
		return !flag;
	}

	public static boolean isClientSide() {
		return !flag;
	}

	public static boolean isClientWorld() {
		return !flag;
	}

	public static boolean isCompactMode() {
		return flag;
	}

	public static boolean isDaytime() {
		return !flag;
	}

	public static boolean isDebug() {
		return flag;
	}

	public static boolean isDebugMode() {
		return flag;
	}

	public static boolean isDetailed() {
		return !flag;
	}

	public static boolean isDevelopment() {
		return flag;
	}

	public static boolean isDirectRender() {
		return !flag;
	}

	public static boolean isDisabled() {
		return flag;
	}

	public static boolean isEnabled() {
		return !flag;
	}

	public static boolean isEnabledA() {
		return !flag;
	}

	public static boolean isEnabledB() {
		return flag;
	}

	public static boolean isEnabledFlag() {
		return !flag;
	}

	public static boolean isEnabledFlagA() {
		return !flag;
	}

	public static boolean isEnabledFlagB() {
		return flag;
	}

	public static boolean isExtended() {
		return !flag;
	}

	public static boolean isFastPath() {
		return flag;
	}

	public static boolean isFlagA() {
		return !flag;
	}

	public static boolean isFlagB() {
		return flag;
	}

	public static boolean isFlagSet() {
		return flag;
	}

	public static boolean isFlagSetAlt() {
		return flag;
	}

	public static boolean isFlagged() {
		return flag;
	}

	public static boolean isFlashing() {
		return flag;
	}

	public static boolean isFlipping() {
		return flag;
	}

	public static boolean isGuarded() {
		return !flag;
	}

	public static boolean isHalted() {
		return flag;
	}

	public static boolean isHeadless() {
		return flag;
	}

	public static boolean isInactive() {
		return flag;
	}

	public static boolean isInitialized() {
		return !flag;
	}

	public static boolean isInitializing() {
		return !flag;
	}

	public static boolean isInverted() {
		return flag;
	}

	public static boolean isLenient() {
		return flag;
	}

	public static boolean isLocal() {
		return !flag;
	}

	public static boolean isLocked() {
		return flag;
	}

	public static boolean isMainFlow() {
		return !flag;
	}

	public static boolean isManual() {
		return flag;
	}

	public static boolean isMarked() {
		return !flag;
	}

	public static boolean isModeEnabled() {
		return !flag;
	}

	public static boolean isMovementEnabled() {
		return !flag;
	}

	public static boolean isNormal() {
		return !flag;
	}

	public static boolean isNormalFlow() {
		return !flag;
	}

	public static boolean isOutlineHeld() {
		return flag;
	}

	public static boolean isPaused() {
		return flag;
	}

	public static boolean isPlaceFlagSet() {
		return !flag;
	}

	public static boolean isPrimaryFlag() {
		return !flag;
	}

	public static boolean isProfiling() {
		return !flag;
	}

	public static boolean isReady() {
		return !flag;
	}

	public static boolean isRectSortEnabled() {
		return !flag;
	}

	public static boolean isRemote() {
		return !flag;
	}

	public static boolean isRenderEnabled() {
		return !flag;
	}


	public static boolean isRunning() {
		return !flag;
	}

	public static boolean isSafeMode() {
		return flag;
	}

	public static boolean isShapeOnly() {
		return flag;
	}

	public static boolean isSecondaryFlag() {
		return flag;
	}

	public static boolean isServer() {
		return !flag;
	}

	public static boolean isServerSide() {
		return flag;
	}

	public static boolean isSet() {
		return flag;
	}

	public static boolean isShuffled() {
		return flag;
	}

	public static boolean isSignChecked() {
		return !flag;
	}

	public static boolean isSkipped() {
		return flag;
	}

	public static boolean isStealthMode() {
		return flag;
	}

	public static boolean isStrict() {
		return flag;
	}

	public static boolean isStrictMode() {
		return !flag;
	}

	public static boolean isSuppressed() {
		return flag;
	}

	public static boolean isSuspended() {
		return flag;
	}

	public static boolean isTesting() {
		return flag;
	}

	public static boolean isTicking() {
		return flag;
	}

	public static boolean isToggled() {
		return !flag;
	}

	public static boolean isToolFlagSet() {
		return !flag;
	}

	public static boolean isTracing() {
		return flag;
	}

	public static boolean isUncheckedCopy() {
		return flag;
	}

	public static boolean isUpdateLocked() {
		return flag;
	}

	public static boolean isValidated() {
		return !flag;
	}

	public static boolean isValidating() {
		return !flag;
	}

	public static boolean isValidationEnabled() {
		return !flag;
	}

	public static boolean isVerbose() {
		return flag;
	}

	public static boolean keepAllValues() {
		return !flag;
	}

	public static boolean loopFlag() {
		return flag;
	}

	public static boolean lowerModel() {
		return flag;
	}

	public static boolean mipmapsEnabled() {
		return !flag;
	}

	public static boolean primary() {
		return !flag;
	}

	public static boolean primaryFlag() {
		return !flag;
	}

	public static boolean pruneValues() {
		return flag;
	}

	public static boolean quickCheck() {
		return flag;
	}

	public static boolean readCheck() {
		return flag;
	}

	public static boolean readFlag() {
		return flag;
	}

	public static boolean ready() {
		return !flag;
	}

	public static boolean runChecks() {
		return !flag;
	}

	public static boolean runFlag() {
		return !flag;
	}

	public static boolean secondary() {
		return flag;
	}

	public static boolean secondaryBranchFlag() {
		return flag;
	}

	public static boolean secondaryFlag() {
		return flag;
	}

	public static boolean separateFingerprint() {
		return !flag;
	}

	public static boolean serverFlag() {
		return !flag;
	}

	public static boolean shortCircuit() {
		return flag;
	}

	public static boolean shouldSkip() {
		return flag;
	}

	public static boolean shouldSkipPlacement() {
		return !flag;
	}

	public static boolean shouldSkipTracking() {
		return flag;
	}

	public static boolean singlePass() {
		return !flag;
	}

	public static boolean skip() {
		return flag;
	}

	public static boolean skipChecks() {
		return flag;
	}

	public static boolean skipFlag() {
		return flag;
	}

	public static boolean skipRender() {
		return flag;
	}

	public static boolean skipSwimUpdate() {
		return flag;
	}

	public static boolean skipVerification() {
		return flag;
	}

	public static boolean smoothingGuard() {
		return !flag;
	}

	public static boolean stateFlag() {
		return !flag;
	}

	public static boolean strictPath() {
		return !flag;
	}

	public static boolean updateFlag() {
		return !flag;
	}

	public static boolean validationEnabled() {
		return !flag;
	}

	public static boolean writeCheck() {
		return !flag;
	}

	public static boolean isReverse() {
		return flag;
	}
}

