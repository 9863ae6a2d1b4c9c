#!/usr/bin/env bash
# Makes the spelling dictionaries main.dict, uk.dict, usa.dict and canada.dict in the current
# folder from Debian's word lists (packages wamerican, wbritish, wcanadian): lower case, ASCII,
# byte-sorted, one word a line; main.dict holds the words common to all three.
set -euo pipefail
export LC_ALL=C
tmp=$(mktemp -d)
for c in american british canadian; do
  tr 'A-Z' 'a-z' < /usr/share/dict/$c-english | grep -x "[a-z][a-z']*" | sort -u > "$tmp/$c.lst"
done
comm -12 "$tmp/american.lst" "$tmp/british.lst" | comm -12 - "$tmp/canadian.lst" > main.dict
comm -23 "$tmp/british.lst" main.dict > uk.dict
comm -23 "$tmp/american.lst" main.dict > usa.dict
comm -23 "$tmp/canadian.lst" main.dict > canada.dict
rm -rf "$tmp"
