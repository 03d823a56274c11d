#!/usr/bin/env bash
# Starts the scanner stand-in (a stand-in for the scanner device, not the device) behind a
# pseudo-terminal that appears at PORT once the stand-in is ready, and goes when it stops.
# Usage: bash stubs/scanner/start.sh [PORT] [BARCODE_FILE]
# Each line appended to BARCODE_FILE is a barcode held in front of the scanner.
port=${1:-/dev/ttyUSB9}
codes=${2:-/tmp/scanner-barcodes.txt}
dir=$(cd "$(dirname "$0")" && pwd)
pty=/tmp/scanner-pty${port//\//-}
touch "$codes"
exec socat pty,link="$pty",raw,echo=0 \
    EXEC:"java $dir/ScannerStandIn.java $dir/scanner.properties $codes $port $pty"
