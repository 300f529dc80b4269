/* Stand-in for the Kwai ad SDK's native library "alliance": it only has to load
   (System.loadLibrary); the native crypto it carries is stood in for by SecurityCrypto. */
int alliance_loaded(void) { return 1; }
