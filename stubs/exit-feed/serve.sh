#!/usr/bin/env bash
# Stand-in for the cross-promotion ad service that serves the exit-ad feed: serves this folder
# (exit_ads.json and icons/) on 127.0.0.1:8736, the address named by R.string.exit_ads_url
# (src/main/res/values/exit.xml). The feed's icon links point at the same server.
# Usage: stubs/exit-feed/serve.sh   (Ctrl-C stops it)
cd "$(dirname "$0")" && exec python3 -m http.server 8736 --bind 127.0.0.1
