// Stand-in for the host's runtime library libfgdbunixrtl: a plain placeholder that is loaded
// before libFileGDBAPI, as the real one is. It holds nothing.
