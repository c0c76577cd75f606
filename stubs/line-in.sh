#!/usr/bin/env bash
# Stand-in for a sound card's line-in: plays the given WAV file(s) over and over into a PulseAudio
# null sink whose monitor is the default source, so the sketch hears them. Stop it with Ctrl-C.
# Needs Debian's pulseaudio, pulseaudio-utils and libasound2-plugins (ALSA "default" -> PulseAudio).
set -eu
[ $# -gt 0 ] || { echo "usage: $0 file.wav..." >&2; exit 2; }
pactl info >/dev/null 2>&1 || pulseaudio --start --exit-idle-time=-1
pactl list short sinks | grep -q line_in ||
  pactl load-module module-null-sink sink_name=line_in >/dev/null
pactl set-default-sink line_in
pactl set-default-source line_in.monitor
while :; do
  for wav in "$@"; do paplay --device=line_in "$wav"; done
done
