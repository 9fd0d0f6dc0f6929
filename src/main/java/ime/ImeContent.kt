package ime

import imecompat.ContentInfoAccess

// The content that the keyboard commits.
class ImeContent(@JvmField val impl: ContentInfoAccess)
