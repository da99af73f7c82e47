#!/bin/sh
# Stand-in for the WiFi network that phones in WiFi mode share: two network namespaces, wifi-a
# and wifi-b, joined by a veth pair (wlan0 in each: 10.77.0.1/24 and 10.77.0.2/24), with no
# route out of 10.77.0.0/24. wifi-a also holds 10.77.0.3 on its loopback device, the address of
# a test's plain peer beside the app (the app takes wlan0's address: Java lists lo last).
# Made when missing; needs root.
set -e
exec 9>/tmp/wifi-netns.lock
flock 9
for n in a b; do
	[ -e /run/netns/wifi-$n ] || ip netns add wifi-$n
done
if ! ip -n wifi-a link show wlan0 >/dev/null 2>&1 || ! ip -n wifi-b link show wlan0 >/dev/null 2>&1; then
	ip -n wifi-a link del wlan0 2>/dev/null || true
	ip -n wifi-b link del wlan0 2>/dev/null || true
	ip link add wlan0 netns wifi-a type veth peer name wlan0 netns wifi-b
fi
ip -n wifi-a addr replace 10.77.0.1/24 dev wlan0
ip -n wifi-b addr replace 10.77.0.2/24 dev wlan0
ip -n wifi-a addr replace 10.77.0.3/32 dev lo
for n in a b; do
	ip -n wifi-$n link set lo up
	ip -n wifi-$n link set wlan0 up
done
