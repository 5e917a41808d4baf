#!/usr/bin/env bash
# A private network for trying the app against the stand-in box (stubs/TvBox.java): two network
# namespaces joined by a veth pair on 10.77.0.0/24, the app's side 10.77.0.1 and the box's side
# 10.77.0.2. It starts the stand-in on the box's side, runs the command it is given on the app's
# side, and removes both namespaces afterwards, also on failure. Needs root and iproute2.
#   stubs/lan.sh mvn -o -q test -Dtest=Start -Dtab=settings
set -u
here=$(cd "$(dirname "$0")" && pwd)
app=remoteime-app
box=remoteime-box
cleanup() {
  ip netns pids "$box" 2>/dev/null | xargs -r kill 2>/dev/null
  ip netns del "$app" 2>/dev/null
  ip netns del "$box" 2>/dev/null
}
trap cleanup EXIT
cleanup
ip netns add "$app" && ip netns add "$box" || exit 1
ip link add remoteime0 netns "$app" type veth peer name remoteime1 netns "$box" || exit 1
ip -n "$app" addr add 10.77.0.1/24 dev remoteime0
ip -n "$box" addr add 10.77.0.2/24 dev remoteime1
ip -n "$app" link set lo up
ip -n "$box" link set lo up
ip -n "$app" link set remoteime0 up
ip -n "$box" link set remoteime1 up
ip netns exec "$box" java "$here/TvBox.java" &
for _ in $(seq 50); do
  ip netns exec "$box" ss -ltn 2>/dev/null | grep -q ':7002 ' && break
  sleep 0.2
done
REMOTEIME_LAN=1 ip netns exec "$app" "$@"
