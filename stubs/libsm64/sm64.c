int sm64_get_version(void) { return 11; }
