/* Stand-in for the MSA OAID SDK's native library libmsaoaidsec: nothing to export, it only has to load. */
