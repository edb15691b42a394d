#!/usr/bin/env bash
# Start the calculation server with its console window: a display (Xvfb, with openbox to minimise the window to the tray) and a tray host on that display where none runs.
cd "$(dirname "$0")"
if [ -z "${DISPLAY:-}" ]; then
  export DISPLAY=:1
  xdpyinfo >/dev/null 2>&1 || { rm -f /tmp/.X1-lock /tmp/.X11-unix/X1; Xvfb :1 -screen 0 1024x768x24 >/dev/null 2>&1 & sleep 2; }
  command -v openbox >/dev/null && ! pgrep -x openbox >/dev/null && { openbox >/dev/null 2>&1 & }
fi
# trayer on this display (DISPLAY in the environment of a running trayer) or a new one
grep -qsxz "DISPLAY=$DISPLAY" $(pgrep -x trayer | sed 's|.*|/proc/&/environ|') /dev/null || { trayer --edge top >/dev/null 2>&1 & sleep 1; }
exec java -cp "target/classes:target/lib/*" Visual.UFRLogicalCentral "${1:-ufr.properties}"
